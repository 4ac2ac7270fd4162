/*
 * An event object carrying a single public success flag that can be changed.
 */
package com.ixnetro.lot.event;

public class VisibilityEvent {
    public boolean success;

    public VisibilityEvent(boolean success) {
        this.success = success;
    }
}
