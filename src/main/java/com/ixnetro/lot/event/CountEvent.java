/*
 * Carries an int count given at construction, in a public field.
 */
package com.ixnetro.lot.event;

public class CountEvent {
    public int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
