/*
 * Wraps an OkHttp WebSocket in a small state machine (-1, 1, 2, 3) and forwards its events to a
 * SocketListener. Every state change is broadcast as a ConnectionStateEvent. start leads to
 * connectIfNetworkAvailable and then connect, and onOpen marks the socket connected. A failure, an
 * abnormal close or a failed send goes through scheduleReconnect. That fetches a new access token,
 * rebuilds the URL from it and connects again, while stop turns this loop off.
 */
package com.ixnetro.lot.okhttp.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.lot.event.ConnectionStateEvent;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.base.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WebSocketClient {

    /**
     * Read by each connect call and replaced by setUrl and by a successful token refresh.
     */
    private String url;
    private OkHttpClient client;
    private WebSocket socket;
    private boolean autoReconnect;

    /**
     * socket state = <p>-1 : disconnected
     * <p>1  : connecting
     * <p>2  : connected
     * <p>3  : scheduling reconnect
     */
    private int state = -1;

    private Handler mainHandler;

    /**
     * Set by stop and cleared by start; scheduleReconnect does nothing while it is true.
     */
    private boolean stopped = false;


    private SocketListener listener;
    private Lock lock;
    /**
     * Incremented on each successful token refresh; reset by start, cancelRefresh and a successful
     * send.
     */
    private int retryCount = 0;
    /**
     * The pending token request; it is disposed before a new one starts, and by stop and
     * cancelRefresh.
     */
    private Disposable refreshSubscription;


    private Context context;


    private WebSocketClient(Builder builder) {
        this.context = builder.context;
        this.url = builder.url;
        this.autoReconnect = builder.autoReconnect;
        this.client = builder.client;
        this.mainHandler = new Handler(Looper.getMainLooper());
        lock = new ReentrantLock();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Replaces any earlier socket, so late callbacks from it fail the webSocket == socket checks
     * below.
     */
    private synchronized void connect() {
        if (socket != null) {
            socket.cancel();
            socket = null;
        }
        if (client == null) {
            client = new OkHttpClient.Builder().build();
        }
        Request request = new Request.Builder()
                .url(this.url)
                .build();
        // Cancels every queued and running call on this client's dispatcher, including other calls
        // if the client was shared through Builder.client.
        client.dispatcher().cancelAll();
        try {
            lock.lockInterruptibly();
            // If interrupted while waiting for the lock or sleeping, no socket is created and the
            // state is reset to -1.
            Thread.sleep(100L);
            try {
                // the url carries the access token, so it is not logged
                LogFacade.logInfo("msg: new web socket");
                LogFacade.logInfo("ThreadName msg: new web socket: " + Thread.currentThread().getName());

                // newWebSocket returns immediately; the state stays 1 until onOpen sets 2.
                this.socket = client.newWebSocket(request, socketListener);
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            setState(-1);
        }
    }

    public void setListener(SocketListener socketListener) {
        this.listener = socketListener;
    }

    /**
     * @return socket connected
     */
    public synchronized boolean isConnected() {
        return state == 2;
    }

    public synchronized int getState() {
        return state;
    }


    /**
     * Posts an event for every call, even with an unchanged value, on the caller's thread.
     */
    public synchronized void setState(int state) {
        this.state = state;
        EventBus.getDefault().post(new ConnectionStateEvent(state));
    }

    /**
     * start socket
     */
    public void start() {
        // Nothing happens if the state is already 1 or 2.
        stopped = false;
        retryCount = 0;
        connectIfNetworkAvailable();
    }

    /**
     * stop socket
     */
    public void stop() {
        // stopped is set first, so callbacks caused by closing the socket cannot schedule a
        // reconnect. removeCallbacksAndMessages also drops a pending delayed token retry.
        stopped = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (null != refreshSubscription && !refreshSubscription.isDisposed()) {
            refreshSubscription.dispose();
        }
        closeSocket();
    }

    private void scheduleReconnect() {
        if (!autoReconnect | stopped) return;
        // Without network the state drops to -1 and nothing here retries; a later start call is
        // needed.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            setState(-1);
        } else {
            setState(3);
            refreshToken();
        }
    }

    private void refreshToken() {
        if (null != refreshSubscription && !refreshSubscription.isDisposed()) {
            refreshSubscription.dispose();
        }
        // The request times out after 5 seconds and runs on the io scheduler. On success the token
        // is stored in ChatSocketManager and the URL becomes the message WebSocket domain plus the
        // token, before reconnecting.
        refreshSubscription = LotteryApi.getInstance().getAccessToken(null)
                .timeout(5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribeWith(new BaseObserver<String>() {
                    @Override
                    protected void onSuccess(long systemTime, String response) {
                        LogFacade.logDebug("msg:---------refreshAccessToken-->");
                        ChatSocketManager.getInstance().accessToken = response;
                        url = DomainConfig.getInstance().getMessageWsDomain().concat(response);
                        // A refresh disposed by stop or cancelRefresh must not reconnect.
                        if (!isDisposed()) {
                            ++retryCount;
                            if (listener != null) {
                                listener.onTokenRefreshed();
                            }
                            connectIfNetworkAvailable();
                        }
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        LogFacade.logDebug("msg:---------refreshAccessToken-->" + msg);
                        if (!isDisposed()) {
                            // Posted on mainHandler, so stop's removeCallbacksAndMessages cancels
                            // this retry; otherwise it repeats every 5 seconds.
                            mainHandler.postDelayed(() -> refreshToken(), 5000);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        this.dispose();
                    }
                });
    }

    private void cancelRefresh() {
        retryCount = 0;
        if (null != refreshSubscription && !refreshSubscription.isDisposed()) {
            refreshSubscription.dispose();
        }
    }

    private void resetRetry() {
        cancelRefresh();
    }

    private WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            LogFacade.logInfo(" msg:---->onOpen");
            // Opening cancels any outstanding token refresh and zeroes retryCount through
            // resetRetry.
            setState(2);
            resetRetry();
            if (null != listener) {
                listener.onOpen(response);
            }
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            if (null != listener) {
                listener.onMessage(bytes);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (null != listener) {
                listener.onMessage(text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            LogFacade.logInfo(" msg:---->onClosing code = " + code + " reason: " + reason);
            // 1000 (normal closure) and 1013 (try again later) do not reconnect; any other code
            // starts reconnecting before the listener is told.
            if (code != 1000 && code != 1013) {
                scheduleReconnect();
            }
            if (null != listener) {
                listener.onClosing(code, reason);
            }

        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            LogFacade.logInfo("ThreadName onClosed=" + Thread.currentThread().getName());
            LogFacade.logInfo(" msg:---->onClosed code = " + code + " reason: " + reason);
            // Only the current, connected socket closed with 1000 or 1013 drops to -1. For
            // example, a 1001 close already moved the state to 3 in onClosing, and it is left
            // there.
            if (webSocket == socket && isConnected() && (code == 1000 || code == 1013)) {
                setState(-1);
            }
            if (null != listener) {
                listener.onClosed(code, reason);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            LogFacade.logInfo("ThreadName onFailure=" + Thread.currentThread().getName());
            LogFacade.logInfo(" msg:---->onFailure: " + t.getMessage());
            t.printStackTrace();
            // A failure of the current socket attempts a reconnect, subject to the checks in
            // scheduleReconnect.
            if (webSocket == socket) {
                scheduleReconnect();
            }
            if (null != listener) {
                listener.onFailure(t, response);
            }
        }

    };


    /**
     * Does nothing when already -1. Closing with 1000 keeps onClosing from reconnecting; if close
     * returns false, the listener gets a synthetic onClosed with 1001.
     */
    private void closeSocket() {
        if (state != -1) {
            cancelRefresh();
            if (socket != null) {
                boolean normal = socket.close(1000, null);
                LogFacade.logInfo(" msg:----> NORMAL_CLOSE: " + normal + " wsStatusListener = " + listener);
                if (!normal && null != listener) {
                    listener.onClosed(1001, "abnormal close");
                }
            }
            setState(-1);

            if (client != null) {
                client.dispatcher().cancelAll();
            }
        }
    }


    /**
     * States 1 and 2 return early so a second socket is never opened; -1 and 3 move to 1 and
     * connect.
     */
    private synchronized void connectIfNetworkAvailable() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            setState(-1);
            return;
        }
        switch (getState()) {
            case 1:
            case 2:
                return;
            default:
                setState(1);
                connect();
                return;
        }
    }

    public boolean send(String msg) {
        return sendInternal(msg);
    }


    /**
     * Sends only with a socket in state 2, and only String or ByteString. A false result from
     * OkHttp, such as when the socket is closing, triggers a reconnect.
     */
    private boolean sendInternal(Object msg) {
        boolean isSend = false;

        if (socket != null && state == 2) {
            if (msg instanceof String) {
                isSend = socket.send((String) msg);
            } else if (msg instanceof ByteString) {
                isSend = socket.send((ByteString) msg);
            }
            LogFacade.logInfo("socket send msg: " + msg);
            if (!isSend) {
                scheduleReconnect();
            } else {
                retryCount = 0;
            }
        }
        return isSend;

    }


    /**
     * context is needed for network checks, autoReconnect defaults to true, and a null client is
     * replaced with a default one in connect.
     */
    public static final class Builder {

        private String url;
        private OkHttpClient client;
        private boolean autoReconnect = true;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder client(OkHttpClient val) {
            client = val;
            return this;
        }

        public Builder autoReconnect(boolean val) {
            autoReconnect = val;
            return this;
        }


        public WebSocketClient build() {
            return new WebSocketClient(this);
        }
    }
}
