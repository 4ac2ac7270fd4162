/*
 * Carries one action string, null until assigned.
 */
package com.ixnetro.lot.event;

public class StatusEvent {
    public String action;
}
