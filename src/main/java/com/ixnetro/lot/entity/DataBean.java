/*
 * Message body used by both ClientMessageInfoBean and ServerMessageInfoBean: text content, an
 * Attachment that may be null, an int message type and a chat room id. The room id has a setter
 * but no getter in this class.
 */
package com.ixnetro.lot.entity;

public class DataBean {
    private String content;
    private Attachment attachment;
    private int messageType;
    private String chatRoomId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }
}
