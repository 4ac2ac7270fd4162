/*
 * Carries one logined flag, false until set.
 */
package com.ixnetro.lot.entity;

public class MsgReceiverEntity {
    public boolean logined;
}
