/*
 * Carries one text string given at construction.
 */
package com.ixnetro.lot.event;

public class TextEvent {
    public String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
