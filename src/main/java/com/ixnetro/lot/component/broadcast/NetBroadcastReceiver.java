/*
 * Reacts to connectivity-change broadcasts by comparing the current network type with the one kept
 * in a static field, which every receiver instance shares. A change from no connection to a
 * connection destroys the chat socket manager when the key_show_chat_room preference is true. A
 * change from connected to no connection posts a ConnectionStateEvent with -1 on the default
 * EventBus.
 */
package com.ixnetro.lot.component.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnetro.base.utils.NetworkUtils;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.lot.event.ConnectionStateEvent;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.ChatSocketManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听网络变化广播接收器。比较之前的网络连接状态和现在的网络连接状态，
 * 若断开到正常，处理聊天室连接；若正常到断开，发送断开事件通知。
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    /**
     * 上次网络的连接状态，-2 表示尚未记录
     */
    private static int lastNetworkType = -2;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null
                || !intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            return;
        }
        int currentNetworkType = NetworkUtils.getNetworkType(context);
        // A broadcast with an unchanged type is dropped, so each transition is handled once and
        // the log line only shows changes.
        if (currentNetworkType == lastNetworkType) return;
        LogFacade.logInfo("NetBroadcastReceiver " + NetworkUtils.getNetworkName(context));
        // NETWORK_NONE means no connection. From the initial -2, the first broadcast takes the else branch,
        // so starting offline still posts the disconnect event.
        if (lastNetworkType == NetworkUtils.NETWORK_NONE) {
            /*
            上次没网络现在有网络
             */
            if (SpUtils.getBoolean("key_show_chat_room", false))
                ChatSocketManager.getInstance().destroy();
        } else {
            /*
            上次有网络现在没网络，事件通知
             */
            if (currentNetworkType == NetworkUtils.NETWORK_NONE)
                EventBus.getDefault().post(new ConnectionStateEvent(-1));
        }
        //记录网络状态
        lastNetworkType = currentNetworkType;
    }
}
