package com.ixnetro.base.model;

/**
 * A chat identity of the user (the socket's member object).
 */
public class ChatAccountModel {

    public int userId;
    public String openid;
    public String appid;
    public String nickname;
    public String headImg;
    public String identity;
    public String title;
    public int type;
    public int level;
    /**
     * Bit flags of what the identity may do in a room.
     */
    public int authority;
    public int pushSwitch;
    /**
     * UI state of the identity switch list, not part of the JSON.
     */
    public boolean isSelected;
}
