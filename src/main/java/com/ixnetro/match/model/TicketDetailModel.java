package com.ixnetro.match.model;

/**
 * One printed ticket of an order.
 */
public class TicketDetailModel {
    public String ticketId;
    public String passMode;
    public int multiple;
    public double money;
    public String status;
}
