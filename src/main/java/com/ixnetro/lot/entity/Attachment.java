/*
 * Holds the structured extras of one chat message: the sending member, a single receiver and a
 * receiver list, and slots for image, voice, order, score record, red packet, customer-service and
 * transfer data. AttachmentConverter turns it into JSON text for the message table's attachment
 * column and back. Every slot is a plain field with a getter and setter and no checks between
 * them, so any combination can be set at once.
 */
package com.ixnetro.lot.entity;

import java.util.List;
import com.ixnetro.lot.model.ChatOrderModel;
import com.ixnetro.lot.model.CustomerServiceModel;

public class Attachment {
    /**
     * A new Attachment holds 0 here. Nothing in this class ties this value to which slots are
     * filled.
     */
    private int type;
    private Role sender;
    private Role receiver;
    /**
     * The getter returns the stored list object itself, so changes made through it change this
     * attachment. The single receiver is kept separately and is not kept in step with this list.
     */
    private List<Role> receiverList;
    private ImageBean image;
    private VoiceBean voice;
    private ChatOrderModel order;
    private TodayScoreRecord record;
    private LuckyMoneyBean redPacket;
    private CustomerServiceModel customerService;
    /**
     * A further member, separate from sender and receiver, with no link to either.
     */
    private Role transfer;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Role getSender() {
        return sender;
    }

    public void setSender(Role sender) {
        this.sender = sender;
    }

    public Role getReceiver() {
        return receiver;
    }

    public void setReceiver(Role receiver) {
        this.receiver = receiver;
    }

    public List<Role> getReceiverList() {
        return receiverList;
    }

    public void setReceiverList(List<Role> receiverList) {
        this.receiverList = receiverList;
    }

    public ImageBean getImage() {
        return image;
    }

    public void setImage(ImageBean image) {
        this.image = image;
    }

    public VoiceBean getVoice() {
        return voice;
    }

    public void setVoice(VoiceBean voice) {
        this.voice = voice;
    }

    public ChatOrderModel getOrder() {
        return order;
    }

    public void setOrder(ChatOrderModel order) {
        this.order = order;
    }

    public TodayScoreRecord getRecord() {
        return record;
    }

    public void setRecord(TodayScoreRecord record) {
        this.record = record;
    }

    public LuckyMoneyBean getRedPacket() {
        return redPacket;
    }

    public void setRedPacket(LuckyMoneyBean redPacket) {
        this.redPacket = redPacket;
    }

    public CustomerServiceModel getCustomerService() {
        return customerService;
    }

    public void setCustomerService(CustomerServiceModel customerService) {
        this.customerService = customerService;
    }

    public Role getTransfer() {
        return transfer;
    }

    public void setTransfer(Role transfer) {
        this.transfer = transfer;
    }
}
