package com.ixnetro.lot.util;

import android.content.Context;

import com.ixnetro.base.utils.SpUtils;

/**
 * Whether the platform has the chat room switched on, as the last service config stored it.
 */
public class ChatRoomUtils {

    public static boolean isChatRoomOpen(Context context) {
        return SpUtils.getBoolean("key_show_chat_room", false);
    }
}
