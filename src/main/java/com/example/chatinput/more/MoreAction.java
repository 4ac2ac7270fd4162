package com.example.chatinput.more;

import android.app.Activity;
import android.support.annotation.DrawableRes;

import com.example.chatinput.listener.ChatInputListener;

/**
 * An entry of the input panel's "more" grid (picture, camera, red packet, ...). The panel hands
 * each action its screen's listener, so an action can send what it produced through
 * getInputListener().onSendItem(...).
 */
public abstract class MoreAction {

    protected final Activity activity;
    private final String title;
    private final int iconRes;
    private ChatInputListener inputListener;

    public MoreAction(Activity activity, String title, @DrawableRes int iconRes) {
        this.activity = activity;
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public ChatInputListener getInputListener() {
        return inputListener;
    }

    public void setInputListener(ChatInputListener inputListener) {
        this.inputListener = inputListener;
    }

    /** The entry was tapped. */
    public abstract void onClick();
}
