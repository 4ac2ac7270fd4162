/*
 * Pairs a tag string with a data value of type T.
 */
package com.ixnetro.lot.event;

public class TaggedEvent<T> {
    public String tag;
    public T data;
}
