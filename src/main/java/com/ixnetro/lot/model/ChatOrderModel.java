/*
 * Plain chat order data (lottery, issue, play, content, fees, rebate and ids), with unitFee an int
 * and totalFee a double.
 */
package com.ixnetro.lot.model;

public class ChatOrderModel {
    public int lotteryId;
    public String lotteryName;
    public String lotteryClassName;
    public String issue;
    public String playName;
    public String content;
    public int playId;
    public int unitFee;
    public double totalFee;
    public float rebate;
    public int count;
    public String orderId;
    public int subId;
    public int type;
}
