/*
 * Holds a room's cover, flag, name, appid, roomId, push switch, type, chat-enabled flag and index.
 * As a Serializable it can travel whole, for example as an Intent extra.
 */
package com.ixnetro.lot.entity;

import java.io.Serializable;

public class ServerInitMessage implements Serializable {
    /**
     * cover, appid and type have getters but no setters here.
     */
    private String cover;
    private String flag;
    private String name;
    private String appid;
    private String roomId;
    /**
     * pushSwitch is an int, not a boolean, and the class puts no limit on its values.
     */
    private int pushSwitch;
    private int type;
    private boolean enableChat;
    /**
     * index can be set but has no getter here.
     */
    private int index;

    public String getCover() {
        return cover;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppid() {
        return appid;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getPushSwitch() {
        return pushSwitch;
    }

    public void setPushSwitch(int pushSwitch) {
        this.pushSwitch = pushSwitch;
    }

    public int getType() {
        return type;
    }

    public boolean isEnableChat() {
        return enableChat;
    }

    public void setEnableChat(boolean enableChat) {
        this.enableChat = enableChat;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
