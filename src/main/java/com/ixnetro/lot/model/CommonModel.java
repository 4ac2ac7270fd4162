/*
 * A generic wrapper whose only field is a data payload of type T.
 */
package com.ixnetro.lot.model;

public class CommonModel<T> {
    public T data;
}
