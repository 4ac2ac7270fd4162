/*
 * Wraps one value of type T in a public field.
 */
package com.ixnetro.lot.event;

public class GenericEvent<T> {
    public T data;
}
