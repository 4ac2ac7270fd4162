package com.ixnetro.lot.chat;

import android.app.Activity;
import android.app.AlertDialog;

import com.example.chatinput.more.MoreAction;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.component.ui.home.ChatRoomFragment;
import com.ixnetro.lot.event.CommandEvent;
import com.ixnetro.lot.util.ChatManager;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * A room manager's command in the more panel: "删除消息" clears the room's messages for everyone,
 * "解散房间" dissolves the room, "房间禁言"/"解除禁言" mute or unmute the whole room. Each asks for
 * confirmation, then goes to the server over the chat socket; the room hears the result as the
 * matching notification.
 */
public class RoomCommandHandler extends MoreAction {

    private final ChatRoomFragment fragment;

    public RoomCommandHandler(Activity activity, ChatRoomFragment fragment, String title, int iconRes) {
        super(activity, title, iconRes);
        this.fragment = fragment;
    }

    @Override
    public void onClick() {
        new AlertDialog.Builder(activity)
                .setMessage("确定" + getTitle() + "吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> send())
                .show();
    }

    private void send() {
        String roomId = fragment.getRoomId();
        if ("删除消息".equals(getTitle())) {
            // The room fragment sends deleteMessage with messageIds "ALL" for this command.
            CommandEvent<String> event = new CommandEvent<>();
            event.type = "deleteAllMsg";
            event.message = roomId;
            EventBus.getDefault().post(event);
            return;
        }
        String command;
        switch (getTitle()) {
            case "解散房间":
                command = "deleteRoom";
                break;
            case "房间禁言":
                command = "roomShutup";
                break;
            default:
                command = "roomReleaseShutup";
                break;
        }
        Map<String, String> data = new HashMap<>();
        data.put("roomId", roomId);
        try {
            ChatManager.getInstance().sendEvent(data, command);
        } catch (Exception e) {
            ToastUtils.show("操作失败");
        }
    }
}
