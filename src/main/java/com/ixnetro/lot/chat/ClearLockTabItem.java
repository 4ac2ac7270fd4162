package com.ixnetro.lot.chat;

import android.app.Activity;

import com.example.chatinput.more.MoreAction;

/**
 * The clear and lock buttons of the input bar, moved into the more panel on narrow screens:
 * "清屏" empties the message list, "锁屏" toggles whether new messages scroll the list.
 */
public class ClearLockTabItem extends MoreAction {

    private boolean locked;

    public ClearLockTabItem(Activity activity, String title, int iconRes) {
        super(activity, title, iconRes);
    }

    @Override
    public void onClick() {
        if (getInputListener() == null) {
            return;
        }
        if ("清屏".equals(getTitle())) {
            getInputListener().onClearScreen();
        } else {
            locked = !locked;
            getInputListener().setUserScrolled(locked);
        }
    }
}
