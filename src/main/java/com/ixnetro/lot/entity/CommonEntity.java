/*
 * Wraps a single public int value, zero until assigned.
 */
package com.ixnetro.lot.entity;

public class CommonEntity {
    public int dataInt;
}
