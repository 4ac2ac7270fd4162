/*
 * Carries one title string as an event; it cannot change after construction.
 */
package com.ixnetro.lot.event;

public class TitleEvent {
    private String title;

    public TitleEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
