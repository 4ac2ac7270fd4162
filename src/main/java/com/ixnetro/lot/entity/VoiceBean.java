/*
 * Describes a voice clip: its url, an int length, and a checkPlayed flag that starts false until
 * set through its setter.
 */
package com.ixnetro.lot.entity;

public class VoiceBean {
    private String url;
    private boolean checkPlayed;
    private int length;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCheckPlayed() {
        return checkPlayed;
    }

    public void setCheckPlayed(boolean checkPlayed) {
        this.checkPlayed = checkPlayed;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
