/*
 * Identifies a chat by its chatId, with a sender and a receiver.
 */
package com.ixnetro.lot.model;

public class ChatRoomModel {
    public String chatId;
    public String sender;
    public String receiver;
}
