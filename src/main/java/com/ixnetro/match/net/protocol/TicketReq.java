/*
 * Holds only the order id, set once, as the body of a ticket-list request.
 */
package com.ixnetro.match.net.protocol;

/**
 * Body of front/football/out_order.do.
 */
public class TicketReq {
    private String orderId;

    public TicketReq(String orderId) {
        this.orderId = orderId;
    }
}
