/*
 * Gson data holder for a set of service addresses plus per-platform version lists, with one plain
 * getter and setter per field and no logic.
 */
package com.ixnetro.base.model;

import com.google.gson.annotations.SerializedName;

public class BaseUrlModel {

    private String official;
    private String demo;
    private String message;

    /**
     * The JSON key contains a hyphen, which no Java field name can hold, so it is mapped
     * explicitly; the other fields rely on Gson matching keys to field names.
     */
    @SerializedName("message-ws")
    private String messageWs;
    private String file;
    private String inviteCode;

    /**
     * Filled from the nested "version" object; if the key is absent it stays null.
     */
    private VPlatformModel version;

    public String getOfficial() {
        return official;
    }

    public void setOfficial(String official) {
        this.official = official;
    }

    public String getDemo() {
        return demo;
    }

    public void setDemo(String demo) {
        this.demo = demo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageWs() {
        return messageWs;
    }

    public void setMessageWs(String messageWs) {
        this.messageWs = messageWs;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public VPlatformModel getVersion() {
        return version;
    }

    public void setVersion(VPlatformModel version) {
        this.version = version;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }
}
