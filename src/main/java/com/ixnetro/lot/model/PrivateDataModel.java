package com.ixnetro.lot.model;

import com.ixnetro.lot.entity.Attachment;

/**
 * A private message as the server sends it; stored embedded in the message table. dialogueId is
 * the id the conversation is filed under locally (DatabaseRepository).
 */
public class PrivateDataModel {
    public String chatId;
    public String sender;
    public String receiver;
    public String content;
    public int type;
    public int bussType;
    public long timestamp;
    public Attachment attachment;
    public String attachmentStr;
    public String dialogueId;
}
