/*
 * One bet record's details: order ids, status, lottery, issue, drawn number, win and prize values,
 * play names, fees, count, rebate figures, times, and a list of OrderDetailModel rows.
 */
package com.ixnetro.lot.model;

import java.util.List;

public class RecordDetailModel {
    public String orderId;
    public int subId;
    public int status;
    public String lotteryName;
    public String issue;
    public String luckNumber;
    public double winFee;
    public String prizeTime;
    public double prize;
    public String className;
    public String methodName;
    public double totalFee;
    public int count;
    public double rebate;
    public double rebateFee;
    public String betTime;
    public String groupName;
    public String playName;
    public List<OrderDetailModel> details;
}
