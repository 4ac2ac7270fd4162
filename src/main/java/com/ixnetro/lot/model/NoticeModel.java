package com.ixnetro.lot.model;

public class NoticeModel {
    public String title;
    public String content;
    public int openStatus;
    public boolean isChatRoomNotice;
}
