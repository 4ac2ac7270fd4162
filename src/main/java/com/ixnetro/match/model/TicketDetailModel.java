package com.ixnetro.match.model;

/**
 * One printed ticket of an order.
 */
public class TicketDetailModel {
    public String ticketId;
    public int count;
    public double fee;
    public double winFee;
    public int status;
}
