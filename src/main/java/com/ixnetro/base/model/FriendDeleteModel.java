package com.ixnetro.base.model;

/**
 * Payload of the friend-deleted socket event: the chat it removes.
 */
public class FriendDeleteModel {

    public Message message;

    public static class Message {
        public String chatId;
    }
}
