package com.example.chatinput;

/**
 * EventBus event asking a chat screen to close its input panel; action "hideInput" closes the
 * keyboard and both panels.
 */
public class HideInputEvent {

    public String action;

    public HideInputEvent(String action) {
        this.action = action;
    }
}
