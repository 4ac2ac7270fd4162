/*
 * One receiver of a red packet: nickname, head image, amount and time.
 */
package com.ixnetro.lot.model;

public class RedPacketReceiverModel {
    public String nickname;
    public String headImg;
    public double luckyMoney;
    public String time;
}
