/*
 * Carries one message string, starting empty rather than null.
 */
package com.ixnetro.lot.entity;

public class BridgeEntity {
    public String message = "";
}
