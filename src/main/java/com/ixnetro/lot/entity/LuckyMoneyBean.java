/*
 * Holds a red packet's message text, theme, rid, a hasDrawed flag that starts false, and total and
 * number counts. total and number have setters only, so nothing in this class reads them back.
 */
package com.ixnetro.lot.entity;

public class LuckyMoneyBean {
    private String message;
    private String theme;
    private String rid;
    private boolean hasDrawed;
    private int total;
    private int number;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public boolean isHasDrawed() {
        return hasDrawed;
    }

    public void setHasDrawed(boolean hasDrawed) {
        this.hasDrawed = hasDrawed;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
