/*
 * A notice's title, content, open status and chat-room flag, and the class is Serializable.
 */
package com.ixnetro.lot.model;

import java.io.Serializable;

public class NoticeModel implements Serializable {
    public String title;
    public String content;
    public int openStatus;
    public boolean isChatRoomNotice;
}
