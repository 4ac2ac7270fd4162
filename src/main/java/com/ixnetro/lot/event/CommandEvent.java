/*
 * Generic event carrying a type string, a message and a payload of type T.
 */
package com.ixnetro.lot.event;

public class CommandEvent<T> {
    public String type;
    public String message;
    public T payload;
}
