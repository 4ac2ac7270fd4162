/*
 * A private chat room together with its list of unread private messages.
 */
package com.ixnetro.lot.model;

import java.util.List;

public class RequestPrivateChatModel {
    public ChatRoomModel chatRoom;
    public List<PrivateDataModel> unreadList;
}
