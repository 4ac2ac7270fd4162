/*
 * A red packet result: status and type strings plus a luckyMoney amount.
 */
package com.ixnetro.lot.model;

public class RedPacketResultModel {
    public String status;
    public String type;
    public double luckyMoney;
}
