/*
 * Holds only the order id, set once, as the body of an order-detail request.
 */
package com.ixnetro.match.net.protocol;

/**
 * Body of front/football/order_detail.do.
 */
public class OrderReq {
    private String orderId;

    public OrderReq(String orderId) {
        this.orderId = orderId;
    }
}
