/*
 * Carries a count of seconds as a long, zero until set.
 */
package com.ixnetro.lot.event;

public class TimeEvent {
    public long seconds;
}
