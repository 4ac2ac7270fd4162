/*
 * Carries one boolean flag given at construction, still publicly writable.
 */
package com.ixnetro.lot.event;

public class FlagEvent {
    public boolean flag;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }
}
