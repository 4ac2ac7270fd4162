/*
 * Holds three lists of VersionModel that Gson fills from the keys chat, cook and info; any key
 * missing from the JSON leaves its list null.
 */
package com.ixnetro.base.model;

import java.util.List;

public class VPlatformModel {

    private List<VersionModel> chat;

    private List<VersionModel> cook;

    private List<VersionModel> info;

    public List<VersionModel> getCook() {
        return cook;
    }

    public List<VersionModel> getChat() {
        return chat;
    }

    public void setChat(List<VersionModel> chat) {
        this.chat = chat;
    }

    public List<VersionModel> getInfo() {
        return info;
    }

    public void setCook(List<VersionModel> cook) {
        this.cook = cook;
    }

    public void setInfo(List<VersionModel> info) {
        this.info = info;
    }
}
