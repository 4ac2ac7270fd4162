package com.ixnetro.lot.chat;

import android.app.Activity;

import com.example.chatinput.more.MoreAction;

/**
 * A red-packet entry of the more panel. The screen decides what to open from type, event and
 * hint.
 */
public class ChatMoreItem extends MoreAction {

    public final int type;
    public final String event;
    public final String hint;
    private ChatMoreItemListener listener;

    public ChatMoreItem(Activity activity, int type, String title, int iconRes, String event, String hint) {
        super(activity, title, iconRes);
        this.type = type;
        this.event = event;
        this.hint = hint;
    }

    public void setListener(ChatMoreItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick() {
        if (listener != null) {
            listener.onItemClick(this);
        }
    }

    public interface ChatMoreItemListener {
        void onItemClick(ChatMoreItem item);
    }
}
