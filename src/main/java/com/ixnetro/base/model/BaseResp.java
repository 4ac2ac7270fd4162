package com.ixnetro.base.model;

/**
 * Envelope of every platform response: code 0 is success, data carries the payload and
 * system_time the server clock in milliseconds.
 */
public class BaseResp<T> {

    public Integer code;

    public String msg;

    public T data;

    public long system_time;
}
