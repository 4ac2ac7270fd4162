/*
 * Carries an int state given at construction, in a public, writable field.
 */
package com.ixnetro.lot.event;

public class ConnectionStateEvent {
    public int state;

    public ConnectionStateEvent(int state) {
        this.state = state;
    }
}
