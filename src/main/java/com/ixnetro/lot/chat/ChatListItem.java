package com.ixnetro.lot.chat;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.example.chatinput.more.MoreAction;

/**
 * Opens a member list of the room from the more panel: follow list, friend list, mute list or
 * blacklist share one list screen told apart by its "flag" extra; "切换身份" opens the identity
 * switch screen.
 */
public class ChatListItem extends MoreAction {

    public ChatListItem(Activity activity, String title, int iconRes) {
        super(activity, title, iconRes);
    }

    @Override
    public void onClick() {
        String flag;
        switch (getTitle()) {
            case "关注列表":
                flag = "followList";
                break;
            case "好友列表":
                flag = "friendList";
                break;
            case "禁言列表":
                flag = "shutup_list";
                break;
            case "黑名单":
                flag = "blacklist";
                break;
            default:
                activity.startActivity(new Intent().setClassName(activity,
                        "com.ixnetro.lot.component.ui.activity.SwitchIdentityActivity"));
                return;
        }
        ARouter.getInstance().build("/wwc/chatMultiList").withString("flag", flag).navigation(activity);
    }
}
