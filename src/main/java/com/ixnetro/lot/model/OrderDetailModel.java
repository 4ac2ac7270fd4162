/*
 * One order detail entry: log text, fee, win and status.
 */
package com.ixnetro.lot.model;

public class OrderDetailModel {
    public String log;
    public double fee;
    public double win;
    public int status;
}
