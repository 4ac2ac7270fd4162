/*
 * A red packet's sender, total, message, status, tips, received summary and list of receivers.
 */
package com.ixnetro.lot.model;

import java.util.List;

public class RedPacketDetailModel {
    public String senderNickname;
    public String senderHeadImg;
    public double total;
    public String message;
    public String status;
    public String tips;
    public String receivedDetail;
    public List<RedPacketReceiverModel> receivedList;
}
