package com.ixnetro.lot.model;

import android.text.TextUtils;

import com.ixnetro.lot.entity.Attachment;

/**
 * One row of the conversation list: a private chat (chatId) or a chat room (roomId), with its last
 * message. openId is the account the row is stored for; redDotCount is its unread count.
 */
public class DialogueModel {
    public String chatId;
    public String roomId;
    public String openId;
    public String sender;
    public String receiver;
    public String content;
    public int type;
    public long timestamp;
    public Attachment attachment;
    public int redDotCount;

    public int getRedDotCount() {
        return redDotCount;
    }

    /**
     * The id the server knows the conversation by: the private chat's id, else the room's.
     */
    public String getJoinedChatId() {
        return TextUtils.isEmpty(chatId) ? roomId : chatId;
    }
}
