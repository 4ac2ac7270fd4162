/*
 * Holds a title, an int type, content and a startDate string. It has getters only, so nothing in
 * this class sets its fields.
 */
package com.ixnetro.lot.entity;

public class PersonMessageEntity {
    private String title;
    private int type;
    private String content;
    private String startDate;

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getStartDate() {
        return startDate;
    }
}
