/*
 * A request body with a long order id and a boxed phase that may be null.
 */
package com.ixnetro.lot.okhttp.protocol;

public class OrderIdReq {
    public long orderId;
    public Integer phase;

    public OrderIdReq(long orderId, Integer phase) {
        this.orderId = orderId;
        this.phase = phase;
    }
}
