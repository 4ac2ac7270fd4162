/*
 * Keeps a WebSocket connection alive by sending a small JSON hold message once a minute through
 * the sender given to startHeartbeat. A single shared instance owns the RxJava interval
 * subscription. Starting again disposes the running timer and replaces the sender, and
 * stopHeartbeat disposes the timer. Consecutive send failures are counted, and after the fourth
 * failure in a row the chat socket manager is destroyed.
 */
package com.ixnetro.lot.util;

import com.ixnetro.lot.okhttp.websocket.WebSocketClient;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class HeartbeatManager {

    /**
     * Counts consecutive failed sends. Any successful send resets it to 0, but startHeartbeat does
     * not, so a count can carry over into a new heartbeat.
     */
    public int missedCount;
    private Disposable heartbeatDisposable;
    private WebSocketClient sender;

    private HeartbeatManager() {

    }

    public static HeartbeatManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static HeartbeatManager instance = new HeartbeatManager();
    }

    public void startHeartbeat(final WebSocketClient sender) {
        if (heartbeatDisposable != null && !heartbeatDisposable.isDisposed()) {
            heartbeatDisposable.dispose();
        }
        this.sender = sender;
        // The first tick fires after 60 seconds, not immediately. Ticks that arrive under
        // backpressure are dropped rather than queued.
        heartbeatDisposable = Flowable.interval(60L, 60L, TimeUnit.SECONDS).onBackpressureDrop().subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                // 连续发送失败超过3次时断开连接
                if (!HeartbeatManager.this.sender.send(buildHeartbeatMessage())) {
                    missedCount++;
                    if (missedCount > 3) {
                        ChatSocketManager.getInstance().destroy();
                    }
                } else {
                    missedCount = 0;
                }
            }
        }, Throwable::printStackTrace);
    }

    public void stopHeartbeat() {
        if (heartbeatDisposable != null && !heartbeatDisposable.isDisposed()) {
            heartbeatDisposable.dispose();
        }
    }

    /**
     * Returns null if building the JSON throws, so send receives null in that case.
     */
    private String buildHeartbeatMessage() {
        String json = null;
        try {
            JSONObject message = new JSONObject();
            message.put("event", "hold");
            message.put("data", 0);
            json = message.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
