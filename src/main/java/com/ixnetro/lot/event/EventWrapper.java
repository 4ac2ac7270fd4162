package com.ixnetro.lot.event;

/**
 * Pairs a type string with an untyped body that readers must cast.
 */
public class EventWrapper {
    public String type;
    public Object body;
}
