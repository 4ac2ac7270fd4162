package com.ixnetro.lot.okhttp.websocket;

import okhttp3.Response;
import okio.ByteString;

/**
 * What WebSocketClient reports to its owner: the socket's events without the WebSocket itself,
 * plus a refreshed access token. Every method does nothing unless overridden.
 */
public abstract class SocketListener {

    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    public void onReconnect() {
    }

    public void onTokenRefreshed() {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}
