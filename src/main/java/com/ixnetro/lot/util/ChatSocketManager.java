/*
 * Keeps one chat WebSocket for the whole process and turns its text frames into app state and
 * EventBus events. connect() asks for an access token over HTTP; when it arrives, startSocket()
 * points the socket client at the message domain plus that token and restarts it. Every text frame
 * goes from the socket listener into handleServerMessage(), which reads the JSON envelope and
 * updates fields on ChatManager, rows in DatabaseRepository and TimeUtils.timeOffset. It then
 * posts most event types as a CommandEvent. Token failures are retried through the Handler every
 * five seconds, and clearChatState(), destroy() and switchIdentity() wipe that shared state before
 * reconnecting.
 */
package com.ixnetro.lot.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.example.chatinput.util.SoundPlayer;
import com.ixnetro.base.model.BaseResp;
import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.lot.R;
import com.ixnetro.lot.application.MyApplicationLike;
import com.ixnetro.lot.component.ui.activity.BuyHallActivity;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.event.CommandEvent;
import com.ixnetro.lot.event.ConnectionStateEvent;
import com.ixnetro.lot.event.CountEvent;
import com.ixnetro.lot.event.TitleEvent;
import com.ixnetro.lot.model.NotReadModel;
import com.ixnetro.lot.model.NoticeModel;
import com.ixnetro.lot.model.PrivateClientDataModel;
import com.ixnetro.lot.model.PrivateDataModel;
import com.ixnetro.lot.model.RedPackageModel;
import com.ixnetro.lot.model.RequestPrivateChatModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.okhttp.websocket.SocketListener;
import com.ixnetro.lot.okhttp.websocket.WebSocketClient;
import com.ixnetro.lot.db.DatabaseRepository;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.http.ApiClient;
import com.ixnetro.base.http.AuthInterceptor;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.LoadingDialog;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.SslUtils;
import com.ixnetro.base.utils.TimeUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.beta.tinker.TinkerManager;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okio.ByteString;

/**
 * Single instance reached through getInstance(). The constructor builds the Handler with the
 * Looper of whichever thread first calls getInstance(), so that first call must come from a thread
 * that has a Looper, such as the main thread; otherwise Android's Handler constructor throws.
 */
public class ChatSocketManager {
    private WebSocketClient socketClient;
    /**
     * Message code for "fetch the token again"; it is the only code the Handler callback acts on,
     * and only the delayed retry in onFailure sends it.
     */
    private final int refreshWhat = 1;
    private Handler handler;
    /**
     * Written by a successful token fetch or identity switch and emptied by clearChatState();
     * startSocket() appends it to the WebSocket URL, and switchIdentity() sends it to get a
     * replacement.
     */
    public String accessToken;
    /**
     * Number of token failures in a row; only a successful fetch or identity switch sets it back
     * to 0, and connect() leaves it as it is.
     */
    private int retryCount = 0;
    /**
     * Because retryCount is raised before it is compared, failures 1 through 5 each schedule a
     * retry and the sixth failure in a row stops retrying.
     */
    private final int maxRetryCount = 6;
    /**
     * The token request that is still running. A new fetch disposes it, and the disposed observer
     * then skips both startSocket() and the retry.
     */
    private Disposable tokenSubscription;

    private ChatSocketManager() {
        // Timeouts of 10 seconds for connect, write and read, the AuthInterceptor header logic and
        // the SslUtils socket factory apply to the socket connection. When the "MyTag" tag is not
        // loggable at DEBUG, Proxy.NO_PROXY skips any system proxy; when it is loggable, null
        // leaves OkHttp's normal proxy selection in place.
        socketClient = new WebSocketClient.Builder(DomainConfig.getInstance().getApplication())
                .client(new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .addInterceptor(new AuthInterceptor())
                        .sslSocketFactory(SslUtils.getSocketFactory(), SslUtils.getTrustManager())
                        .proxy(!Log.isLoggable("MyTag", Log.DEBUG) ? Proxy.NO_PROXY : null)
                        .build())
                .autoReconnect(true)
                .build();
        // socketListener is a field initializer, so it has already been assigned before this
        // constructor body runs and the client never gets a null listener.
        socketClient.setListener(socketListener);
        // Returning false lets the Handler's own handleMessage run afterwards, which does nothing
        // for a plain Handler.
        handler = new Handler(msg -> {
            switch (msg.what) {
                case refreshWhat:
                    LogFacade.logInfo("ThreadName WebSocketManager=" + Thread.currentThread().getName());
                    // Runs on the Handler's Looper thread after a 5-second retry delay, so each
                    // retry is a full new token request and a new socket start.
                    fetchTokenAndConnect();
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    /**
     * Holder idiom: the JVM initializes InstanceHolder only on the first getInstance() call and
     * does so once under its class-init lock, so only one manager and one socket client are ever
     * built.
     */
    private static final class InstanceHolder {
        static ChatSocketManager instance = new ChatSocketManager();
    }

    public static ChatSocketManager getInstance() {
        return InstanceHolder.instance;
    }

    public WebSocketClient getSocketClient() {
        return socketClient;
    }

    /**
     * Token fetching is asynchronous, so the ConnectionStateEvent(0) below is posted right away,
     * before any socket is open or any token has arrived.
     */
    public void connect() {
        LogFacade.logInfo("ThreadName initWebSocketConnect=" + Thread.currentThread().getName());
        // 获取token
        fetchTokenAndConnect();
        EventBus.getDefault().post(new ConnectionStateEvent(0));
    }

    /**
     * Only one token request is active at a time: the earlier one is disposed before a new one
     * starts.
     */
    private void fetchTokenAndConnect() {
        if (tokenSubscription != null && !tokenSubscription.isDisposed()) {
            tokenSubscription.dispose();
        }
        // getAccessToken(null) runs on the IO scheduler; the observer is returned by subscribeWith
        // so it can be disposed later.
        tokenSubscription = LotteryApi.getInstance()
                .getAccessToken(null)
                .subscribeOn(Schedulers.io())
                .subscribeWith(new BaseObserver<String>() {
                    @Override
                    protected void onSuccess(long timestamp, String data) {
                        // The token and the reset counter are stored before the disposal check, so
                        // an observer that has been replaced still records its token but does not
                        // start the socket.
                        accessToken = data;
                        retryCount = 0;
                        if (isDisposed()) {
                            return;
                        }
                        LogFacade.logInfo("msg:---------accessToken received");
                        LogFacade.logInfo("ThreadName:---------initWebSocketManager-->" + Thread.currentThread().getName());
                        // Uses the accessToken field just set, not the local data, so
                        // startSocket() always reads the latest stored token.
                        startSocket();
                    }

                    @Override
                    protected void onFailure(int code, String errorMessage) {
                        super.onFailure(code, errorMessage);
                        LogFacade.logDebug("token msg:-->(retry, code, error)-(" + retryCount + "," + code + "," + errorMessage + ");");
                        if (isDisposed()) {
                            return;
                        }
                        // Example: the first failure makes retryCount 1, which is below 6, so a
                        // runnable is posted for 5000 ms; when it runs it sends refreshWhat, and
                        // the callback calls fetchTokenAndConnect() again. The sixth failure in a
                        // row makes retryCount 6, and nothing more is scheduled.
                        retryCount++;
                        if (handler != null && retryCount < maxRetryCount) {
                            // The delayed runnable only queues a refreshWhat message;
                            // removeCallbacksAndMessages(null) in clearChatState() and destroy()
                            // cancels both the runnable and the message.
                            handler.postDelayed(() -> handler.sendEmptyMessage(refreshWhat), 5000);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The observer disposes itself when it completes, so tokenSubscription
                        // reports disposed and the next fetch has nothing to cancel.
                        super.onComplete();
                        dispose();
                    }
                });
    }

    /**
     * Synchronized so that two token callbacks finishing close together cannot interleave setUrl,
     * stop and start on the shared client.
     */
    private synchronized void startSocket() {
        try {
            // The URL is the message WebSocket domain followed directly by the raw token. If
            // accessToken is null, String.concat throws NullPointerException, and the catch below
            // logs it without restarting.
            socketClient.setUrl(DomainConfig.getInstance().getMessageWsDomain().concat(accessToken));
            // stop() is called on every restart, even when nothing is connected; start() is called
            // last so the client is left running with the URL just set.
            socketClient.stop();
            socketClient.start();
        } catch (Exception e) {
            LogFacade.logInfo("ChatRoomFragment------>initChatRoom exception message-->" + e.getMessage());
        }
    }

    /**
     * Each frame is a JSON object with an "event" string, usually a "message" object, and
     * sometimes a "timestamp". Any exception while parsing or handling a frame, such as a missing
     * key or a model that parses to null, is caught at the bottom and logged, and the rest of that
     * frame is dropped.
     */
    private void handleServerMessage(String message) {
        LogFacade.logInfo("socket msg:" + message);
        LogFacade.logInfo("Threadname dealServerMessage=" + Thread.currentThread().getName());

        try {
            JSONObject object = new JSONObject(message);
            CommandEvent<Object> event = new CommandEvent<>();
            event.type = object.getString("event");
            // "hold" frames are checked before "message" is read, so they need no message object.
            // Example: server timestamp 1000500 and device clock 1000000 give timeOffset +500 ms.
            if ("hold".equals(event.type)) {
                TimeUtils.timeOffset = object.getLong("timestamp") - System.currentTimeMillis();
                return;
            }
            // getJSONObject throws when "message" is missing or is not an object, so such frames
            // never reach the switch.
            JSONObject json = object.getJSONObject("message");
            // Many cases key room state by event.message; when there is no "chatRoomId" it stays
            // null.
            if (json.has("chatRoomId"))
                event.message = json.getString("chatRoomId");
            // Declared once here because every case of the switch below shares one scope.
            List<ServerInitMessage> list;
            List<NotReadModel> notReadModels;
            List<PrivateDataModel> dataModels;
            List<PrivateClientDataModel> clientDataModels;
            String[] unreadRoomIds;
            TypeToken<List<ServerInitMessage>> listType;
            TypeToken<List<String>> followListTypeToken;
            TypeToken<List<Role>> friendsTokenTypeToken;
            TypeToken<List<ChatAccountModel>> plannersTypeTokenTypeToken;
            TypeToken<List<NotReadModel>> notReadModelsListTypeToken;
            TypeToken<List<PrivateDataModel>> privateDataModelsListTypeToken;
            PrivateClientDataModel privateClientDataModel;
            // Frames with an event type not listed here fall through to default and are dropped
            // without any event.
            switch (event.type) {
                case "init":
                    // The heartbeat is started only after the server's "init" frame, with the same
                    // client that carries the chat traffic.
                    HeartbeatManager.getInstance().startHeartbeat(socketClient);
                    // Unread tallies are zeroed before this payload rebuilds them, so a repeated
                    // "init" after a reconnect does not add the old counts twice.
                    ChatManager.getInstance().pendingCount = 0;
                    ChatManager.getInstance().pendingIds.clear();
                    ChatManager.getInstance().unreadList.clear();
                    // The same "member" JSON is parsed twice, once as the chat account and once as
                    // the current Role; its openid then drives the unread-count query and the
                    // database update.
                    if (json.has("member")) {
                        ChatAccountModel account = com.ixnetro.base.utils.JsonUtils.fromJson(json.getJSONObject("member").toString(), ChatAccountModel.class);
                        ChatManager.getInstance().account = account;
                        ChatManager.getInstance().currentRole = com.ixnetro.base.utils.JsonUtils.fromJson(json.getJSONObject("member").toString(), Role.class);
                        queryUnreadCount(account.openid);
                        DatabaseRepository.getInstance().updateUnreadCount(account.openid);
                    }
                    // The room cache is cleared only when "chatRooms" is present, then refilled
                    // keyed by room id. A later entry with the same id overwrites an earlier one,
                    // and if several rooms have type 1, the last one becomes defaultRoomId.
                    if (json.has("chatRooms")) {
                        listType = new TypeToken<List<ServerInitMessage>>() {
                        };
                        list = JsonUtils.fromJson(json.getJSONArray("chatRooms").toString(), listType.getType());
                        ChatManager.getInstance().initMessages.clear();
                        if (list != null && !list.isEmpty()) {
                            for (int i = 0; i < list.size(); i++) {
                                ServerInitMessage initMessage = list.get(i);
                                if (initMessage.getType() == 1) {
                                    ChatManager.getInstance().defaultRoomId = initMessage.getRoomId();
                                }
                                ChatManager.getInstance().initMessages.put(initMessage.getRoomId(), initMessage);
                            }
                        }
                    }
                    if (json.has("follows")) {
                        followListTypeToken = new TypeToken<List<String>>() {
                        };
                        // The followed member id list is replaced as a whole, not merged.
                        ChatManager.getInstance().memberIds = JsonUtils.fromJson(json.getJSONArray("follows").toString(), followListTypeToken.getType());
                    }
                    if (json.has("friends")) {
                        friendsTokenTypeToken = new TypeToken<List<Role>>() {
                        };
                        // Friends are kept in memory as roles and also written to the database.
                        List<Role> friends = JsonUtils.fromJson(json.getJSONArray("friends").toString(), friendsTokenTypeToken.getType());
                        ChatManager.getInstance().roles = friends;
                        DatabaseRepository.getInstance().insertRoles(friends);
                    }
                    // The first loop records the count per chatId in unreadCounts, where a later
                    // duplicate chatId overwrites the earlier count. The second loop adds every
                    // count to pendingCount and merges each summary into unreadList.
                    if (json.has("notReadSummaryList")) {
                        notReadModelsListTypeToken = new TypeToken<List<NotReadModel>>() {
                        };
                        notReadModels = com.ixnetro.base.utils.JsonUtils.fromJson(json.getJSONArray("notReadSummaryList").toString(), notReadModelsListTypeToken.getType());
                        if (notReadModels != null && !notReadModels.isEmpty()) {
                            for (int i = 0; i < notReadModels.size(); i++) {
                                ChatManager.getInstance().unreadCounts.put(notReadModels.get(i).chatId, notReadModels.get(i).count);
                            }
                            for (int i = 0; i < notReadModels.size(); i++) {
                                ChatManager.getInstance().pendingCount += notReadModels.get(i).count;
                                //添加单聊未读消息
                                if (ChatManager.getInstance().unreadList.contains(notReadModels.get(i))) {
                                    for (int j = 0; j < ChatManager.getInstance().unreadList.size(); j++) {
                                        if (ChatManager.getInstance().unreadList.get(j).chatId.equals(notReadModels.get(i).chatId)) {
                                            ChatManager.getInstance().unreadList.get(j).count += notReadModels.get(i).count;
                                        }
                                    }
                                } else {
                                    ChatManager.getInstance().unreadList.add(notReadModels.get(i));
                                }
                            }
                        }
                    }
                    // Unread private messages are only converted and stored in the database; they
                    // do not change pendingCount or the unread lists.
                    if (json.has("unreadList")) {
                        privateDataModelsListTypeToken = new TypeToken<List<PrivateDataModel>>() {
                        };
                        dataModels = com.ixnetro.base.utils.JsonUtils.fromJson(json.getJSONArray("unreadList").toString(), privateDataModelsListTypeToken.getType());
                        clientDataModels = PrivateChatHelper.getInstance().convertToClientModels(dataModels);
                        DatabaseRepository.getInstance().insertMessageList(clientDataModels);
                    }
                    if (json.has("planners")) {
                        plannersTypeTokenTypeToken = new TypeToken<List<ChatAccountModel>>() {
                        };
                        // The planner account list replaces the earlier one as a whole.
                        ChatManager.getInstance().accounts = JsonUtils.fromJson(json.getJSONArray("planners").toString(), plannersTypeTokenTypeToken.getType());
                    }
                    // Each unread room id counts as one pending item. Example: summaries with
                    // counts 2 and 3 plus two unread room ids give pendingCount 2 + 3 + 2 = 7.
                    if (json.has("unreadRoomIds")) {
                        unreadRoomIds =
                                com.ixnetro.base.utils.JsonUtils.fromJson(json.getJSONArray("unreadRoomIds").toString(), String[].class);
                        if (unreadRoomIds != null && unreadRoomIds.length > 0) {
                            // A new list replaces pendingIds here; the earlier clear() has already
                            // emptied the old one, so only the ids from this frame remain.
                            ChatManager.getInstance().pendingIds = new ArrayList<>(unreadRoomIds.length);
                            Collections.addAll(ChatManager.getInstance().pendingIds, unreadRoomIds);
                            ChatManager.getInstance().pendingCount += ChatManager.getInstance().pendingIds.size();
                        }
                    }
                    // The sticky CountEvent carries only a flag, 1 when anything is pending and 0
                    // when nothing is. Being sticky, it also reaches subscribers that register
                    // later.
                    if (ChatManager.getInstance().pendingCount > 0) {
                        EventBus.getDefault().postSticky(new CountEvent(1));
                    } else {
                        EventBus.getDefault().postSticky(new CountEvent(0));
                    }
                    // The event is posted last, after all ChatManager and database updates, with
                    // the whole "message" object attached so subscribers can read any field.
                    event.payload = json;
                    EventBus.getDefault().post(event);
                    break;
                case "initRoom":
                    // The room's authority value is stored as roomState; when the key is absent,
                    // roomState keeps its earlier value.
                    if (json.has("roomAuthority")) {
                        ChatManager.getInstance().roomState = json.getInt("roomAuthority");
                    }
                    // getString on an object value returns its JSON text, which is then parsed as
                    // a NoticeModel. When "notice" is absent, the current notice is set to null.
                    if (json.has("notice")) {
                        NoticeModel noticeModel = com.ixnetro.base.utils.JsonUtils.fromJson(json.getString("notice"),
                                NoticeModel.class);
                        noticeModel.isChatRoomNotice = true;
                        ChatManager.getInstance().setNotice(noticeModel);
                    } else {
                        ChatManager.getInstance().setNotice((NoticeModel) null);
                    }
                    // "pushSwitch" is stored in messageCount and "isShutup" in needReset; each is
                    // left unchanged when its key is missing.
                    if (json.has("pushSwitch")) {
                        ChatManager.getInstance().messageCount = json.getInt("pushSwitch");
                    }
                    if (json.has("isShutup")) {
                        ChatManager.getInstance().needReset = json.getBoolean("isShutup");
                    }
                    // The room's record array is passed on as JSON text; without "record", the
                    // payload stays null.
                    if (json.has("record")) {
                        String result = json.getJSONArray("record").toString();
                        event.payload = result;
                    }
                    // Rooms that were not listed in "init" get a new cache entry here.
                    // "roomEnableChat" is required: getBoolean throws when it is missing, and then
                    // no event is posted for this frame.
                    ServerInitMessage initializedRoom = ChatManager.getInstance().initMessages.get(event.message);
                    if (initializedRoom == null) {
                        initializedRoom = new ServerInitMessage();
                        initializedRoom.setRoomId(event.message);
                    }
                    initializedRoom.setEnableChat(json.getBoolean("roomEnableChat"));
                    ChatManager.getInstance().initMessages.put(event.message, initializedRoom);
                    EventBus.getDefault().post(event);
                    break;
                case "systemNotify":
                case "joinRoomNotallowedNotify":
                    // These notices carry the whole envelope, including "event" and "timestamp",
                    // as a JSONObject.
                    event.payload = object;
                    EventBus.getDefault().post(event);
                    break;
                case "dialogue":
                    // Chat text is passed on as the raw frame string, and subscribers parse it
                    // again themselves.
                    event.payload = message;
                    EventBus.getDefault().post(event);
                    break;
                case "exceptionNotify":
                    // The payload is the "msg" text when present, otherwise the whole message
                    // object as JSON text.
                    if (json.has("msg")) {
                        event.payload = json.getString("msg");
                    } else {
                        event.payload = json.toString();
                    }
                    EventBus.getDefault().post(event);
                    break;
                case "deleteMessage":
                    event.payload = message;
                    EventBus.getDefault().post(event);
                    break;
                case "friendDeletedNotify":
                    event.payload = message;
                    EventBus.getDefault().post(event);
                    break;
                case "shareOrder":
                case "precisePlan":
                case "todayScore":
                    event.payload = message;
                    EventBus.getDefault().post(event);
                    break;
                case "commonRedPacket":
                case "flauntRedPacket":
                case "speciallyRedPacket":
                    // The event is posted before the sound plays. The
                    // "key_allow_lucky_money_alert" preference, default true, is passed to
                    // SoundPlayer.play together with the red-packet sound.
                    event.payload = message;
                    EventBus.getDefault().post(event);
                    SoundPlayer soundPlayer = new SoundPlayer();
                    soundPlayer.play(DomainConfig.getInstance().getApplication(), R.raw.packet
                            , SpUtils.getBoolean("key_allow_lucky_money_alert", true));
                    break;
                case "joinRoomNotify":
                    // Unlike most cases, the payload is the "message" object turned into JSON text
                    // by getString.
                    event.payload = object.getString("message");
                    EventBus.getDefault().post(event);
                    break;
                case "leaveRoom":
                    event.payload = message;
                    EventBus.getDefault().post(event);
                    break;
                case "leaveRoomNotify":
                    event.payload = message;
                    EventBus.getDefault().post(event);
                    break;
                case "roomShutup":
                case "roomReleaseShutup":
                    // "msg" is required for both mute types. Only rooms already in the cache have
                    // their chat flag switched; rooms not cached are not added.
                    event.payload = json.getString("msg");
                    EventBus.getDefault().post(event);
                    ServerInitMessage room = ChatManager.getInstance().initMessages.get(event.message);
                    if (room != null) {
                        if ("roomShutup".equals(event.type)) {
                            room.setEnableChat(false);
                        } else {
                            room.setEnableChat(true);
                        }
                        ChatManager.getInstance().initMessages.put(event.message, room);
                    }
                    break;
                case "getRedPacketNotify":
                    event.type = "getRedPacketNotify";
                    // The payload type depends on the frame: a parsed list of RedPackageModel when
                    // "redPacketList" exists, otherwise a JSON string, so subscribers must check
                    // the type.
                    if (json.has("redPacketList")) {
                        TypeToken<List<RedPackageModel>> token = new TypeToken<List<RedPackageModel>>() {
                        };
                        List<RedPackageModel> dataModel = com.ixnetro.base.utils.JsonUtils.fromJson(json.getJSONArray("redPacketList").toString(),
                                token.getType());
                        event.payload = dataModel;
                    } else {
                        event.payload = json.toString();
                    }
                    EventBus.getDefault().post(event);
                    break;
                case "privateRedPacket":
                    event.payload = json.toString();
                    event.type = "privateRedPacket";
                    EventBus.getDefault().post(event);
                    break;
                case "requestPrivateChatNotify":
                    LogFacade.logInfo("WebSocketManager----->msg:-->" + object.toString());
                    // Subscribers receive a parsed RequestPrivateChatModel rather than JSON.
                    RequestPrivateChatModel requestPrivateChatModel = com.ixnetro.base.utils.JsonUtils.fromJson(json.toString(),
                            RequestPrivateChatModel.class);
                    event.payload = requestPrivateChatModel;
                    EventBus.getDefault().post(event);
                    break;
                case "privateServiceChat":
                case "privateChat":
                    // The incoming private message is wrapped in a client model. Its event name
                    // comes from the envelope and its type from the attachment; a missing
                    // attachment or sender throws and drops the frame.
                    privateClientDataModel = new PrivateClientDataModel();
                    privateClientDataModel.event = object.getString("event");
                    privateClientDataModel.data = com.ixnetro.base.utils.JsonUtils.fromJson(json.toString(), PrivateDataModel.class);
                    privateClientDataModel.data.type = privateClientDataModel.data.attachment.getType();
                    String name = privateClientDataModel.data.attachment.getSender().getNickname();
                    privateClientDataModel.msgState = 1;
                    privateClientDataModel.flag = 2;
                    // Four cases. Chat closed and mCount not 0: play the message sound. Chat
                    // closed and mCount 0: show a system notification if the account has
                    // pushSwitch 1. Chat open and mCount 0: the same notification rule. Chat open
                    // and mCount not 0: no alert.
                    if (!ChatManager.getInstance().chatOpen) {
                        if (((MyApplicationLike) TinkerManager.getTinkerApplicationLike()).mCount != 0) {
                            SoundPlayer soundPlayer1 = new SoundPlayer();
                            soundPlayer1.play(DomainConfig.getInstance().getApplication(), R.raw.message
                                    , SpUtils.getBoolean("key_allow_new_msg_alert", true));
                        } else if (null != ChatManager.getInstance().account && ChatManager.getInstance().account.pushSwitch == 1) {
                            showNotification(name, privateClientDataModel.data.content);
                        }
                    } else {
                        if (((MyApplicationLike) TinkerManager.getTinkerApplicationLike()).mCount == 0) {
                            if (null != ChatManager.getInstance().account && ChatManager.getInstance().account.pushSwitch == 1) {
                                showNotification(name, privateClientDataModel.data.content);
                            }
                        }
                    }
                    // Every private message is saved, and its sender stored as a role, whichever
                    // alert branch ran.
                    DatabaseRepository.getInstance().saveMessage(privateClientDataModel);
                    DatabaseRepository.getInstance().insertRole(privateClientDataModel.data.attachment.getSender());

                    event.payload = privateClientDataModel;
                    EventBus.getDefault().post(event);
                    break;
                case "chatReceipt":
                case "serviceChatReceipt":
                case "leaveMessageReceipt":
                    // All three receipt types need an envelope "timestamp" and the message's
                    // "msgId" and "success", and the database receipt is updated for each of them.
                    long timestamp = object.getLong("timestamp");
                    String msgId = json.getString("msgId");
                    boolean isSuccess = json.getBoolean("success");
                    // Only a successful "chatReceipt" posts a TitleEvent for the message id. A
                    // successful receipt posts no CommandEvent; a failed one posts its "msg" and
                    // shows it as a toast.
                    if (event.type.equals("chatReceipt") && isSuccess) {
                        EventBus.getDefault().post(new TitleEvent(msgId));
                    }
                    DatabaseRepository.getInstance().updateReceipt(msgId, isSuccess, timestamp);
                    if (!isSuccess) {
                        event.payload = json.getString("msg");
                        EventBus.getDefault().post(event);
                        ToastUtils.show(json.getString("msg"));
                    }
                    break;
                case "memberShutup":
                    // needReset is set to true when the member is muted and to false when
                    // released; the whole envelope is posted either way.
                    ChatManager.getInstance().needReset = true;
                    event.payload = object;
                    EventBus.getDefault().post(event);
                    break;
                case "memberReleaseShutup":
                    ChatManager.getInstance().needReset = false;
                    event.payload = object;
                    EventBus.getDefault().post(event);
                    break;
                case "transferReceipt":
                    // A failed transfer only shows its message and stops. A frame without
                    // "success" is treated as succeeded.
                    if (json.has("success") && !json.getBoolean("success")) {
                        ToastUtils.show(json.getString("msg"));
                        break;
                    }
                    if (json.has("chatId")) {
                        String chatId = json.getString("chatId");
                        // A transfer message is built from chatId and msgId and saved; it is sent
                        // back over the same socket as JSON only when both the client and the
                        // built model are not null.
                        PrivateClientDataModel dataModel = PrivateChatHelper.getInstance().buildTransferMessage(chatId,
                                json.getString("msgId"));
                        DatabaseRepository.getInstance().saveMessage(dataModel);

                        if (socketClient != null) {
                            if (dataModel != null) {
                                socketClient.send(com.ixnetro.base.utils.JsonUtils.toJson(dataModel));
                            }
                        }
                    }
                    break;
                case "sessionClosedReceipt":
                case "reLoginNotify":
                    // Both session events are ignored unless the "key_show_chat_room" preference
                    // is true, which defaults to false.
                    boolean isShowChatRoom = SpUtils.getBoolean("key_show_chat_room", false);
                    if (isShowChatRoom) {
                        if ("reLoginNotify".equals(event.type)) {
                            String msg = json.getString("msg");
                            // An empty or missing "msg" is replaced by a fixed default text. The
                            // dialog is posted to the main Looper because showing a dialog must
                            // happen on the UI thread.
                            if (TextUtils.isEmpty(msg)) {
                                msg = "身份信息已发生改变，请重新登录";
                            }
                            String finalMsg = msg;
                            new Handler(Looper.getMainLooper()).post(() -> {
                                NoticeDialogHelper.getInstance().showMessageDialog(ActivityStack.getInstance().getTopActivity(),
                                        finalMsg);
                            });
                        } else {
                            // Checks the login status with the platform domain's status endpoint;
                            // request failures are ignored without any message to the user.
                            String url = DomainConfig.getInstance().getPlatformDomain() + "/passport/check_status.do";
                            Request request = new Request.Builder()
                                    .url(url)
                                    .build();
                            ApiClient.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (call.isCanceled()) {
                                        return;
                                    }
                                    try {
                                        ResponseBody body = response.body();
                                        if (body != null) {
                                            String s1 = body.string();
                                            if (!TextUtils.isEmpty(s1)) {
                                                BaseResp r = com.ixnetro.base.utils.JsonUtils.fromJson(s1, BaseResp.class);
                                                // A response code from 300 to 399 counts as logged
                                                // in elsewhere, so 302 does and 400 does not. The
                                                // app then shows a dialog on the main thread and
                                                // removes the current user's push alias.
                                                if (r.code >= 300 && r.code < 400) {
                                                    new Handler(Looper.getMainLooper()).post(() -> {
                                                        NoticeDialogHelper.getInstance().showMessageDialog(ActivityStack.getInstance().getTopActivity(), "您的账号已在别处登录，请重新登录！即将进入游客模式");
                                                    });
                                                    PushAgent.getInstance(DomainConfig.getInstance().getApplication())
                                                            .deleteAlias(AccountProvider.getInstance().getUser().account,
                                                                    "alias.app.example", new UTrack.ICallBack() {
                                                                        @Override
                                                                        public void onMessage(boolean success, String info) {
                                                                            LogFacade.logInfo("isSuccess=" + success + "message=" + info);
                                                                        }
                                                                    });
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    break;
                case "hold":
                    TimeUtils.timeOffset = object.getLong("timestamp") - System.currentTimeMillis();
                    break;
                case "serviceChatTransmitNotify":
                    // Only written to the database; no event is posted.
                    DatabaseRepository.getInstance().saveServiceTransmit(json);
                    break;
                case "transferMessage":
                    event.payload = message;
                    EventBus.getDefault().post(event);
                    break;
                case "chatroomNoticeNotify":
                    LogFacade.logInfo("notice");
                    // The whole message object is parsed as the notice and marked as a chat-room
                    // notice. The event that follows carries no payload; subscribers read the
                    // notice from ChatManager.
                    NoticeModel noticeModel = com.ixnetro.base.utils.JsonUtils.fromJson(json.toString(), NoticeModel.class);
                    noticeModel.isChatRoomNotice = true;
                    ChatManager.getInstance().setNotice(noticeModel);
                    event.type = "chatroomNoticeNotify";
                    EventBus.getDefault().post(event);
                    break;
                case "roomDeleteNotify":
                    // The deleted room is dropped from the cache, keyed by chatRoomId.
                    ChatManager.getInstance().initMessages.remove(event.message);
                    EventBus.getDefault().post(event);
                    break;
                case "removeFromRoomNotify":
                    String msg = "";
                    if (json.has("msg")) {
                        msg = json.getString("msg");
                    }
                    // Example: with pendingCount 7 and this room in pendingIds, the count becomes
                    // 6 and the id is removed; a room that is not pending leaves the count
                    // unchanged.
                    ChatManager.getInstance().initMessages.remove(event.message);
                    if (ChatManager.getInstance().pendingIds.contains(event.message)) {
                        ChatManager.getInstance().pendingCount -= 1;
                        ChatManager.getInstance().pendingIds.remove(event.message);
                    }
                    event.payload = msg;
                    EventBus.getDefault().post(event);
                    break;
                case "releaseFromRoomNotify":
                    // The payload is the "msg" text, or an empty string when the frame has none.
                    String releaseMessage = "";
                    if (json.has("msg")) {
                        releaseMessage = json.getString("msg");
                    }
                    event.payload = releaseMessage;
                    EventBus.getDefault().post(event);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFacade.logDebug("msg:" + e.getMessage());
        }
    }

    /**
     * stop() is called only while the client reports it is connected; the heartbeat is stopped in
     * every case.
     */
    private void releaseSocket() {
        // 关闭连接
        if (socketClient != null && socketClient.isConnected()) {
            socketClient.stop();
        }
        HeartbeatManager.getInstance().stopHeartbeat();
    }

    /**
     * Order: the shared chat state is cleared (this also stops the client and removes queued
     * retries), then the socket and heartbeat are released, any queued messages are removed, and
     * connect() starts a new token fetch and socket.
     */
    public void destroy() {
        clearChatState();
        releaseSocket();
        handler.removeCallbacksAndMessages(null);
        connect();
    }

    /**
     * The wake lock turns the screen on at dim brightness so a new notification is visible. The
     * main Looper releases it after 5000 ms. Using a wake lock needs the WAKE_LOCK permission.
     */
    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) DomainConfig.getInstance().getApplication().getSystemService(Context.POWER_SERVICE);
        // 创建一个点亮屏幕的 WakeLock 实例
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "myapp:mywakelocktag");
        // 获取 WakeLock
        wakeLock.acquire();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                wakeLock.release();
            }
        }, 5000);
    }

    /**
     * Only text frames are handled here. Every other callback passes straight to the base
     * SocketListener, apart from reconnect logging.
     */
    private SocketListener socketListener = new SocketListener() {
        @Override
        public void onOpen(Response response) {
            super.onOpen(response);
        }

        @Override
        public void onMessage(String text) {
            LogFacade.logInfo("Threadname onMessage=" + Thread.currentThread().getName());
            // The frame is handled before the base class sees it, on the thread that delivers the
            // callback.
            handleServerMessage(text);
            super.onMessage(text);
        }

        @Override
        public void onMessage(ByteString bytes) {
            super.onMessage(bytes);
        }

        @Override
        public void onReconnect() {
            super.onReconnect();
            LogFacade.logInfo("Threadname onReconnect=" + Thread.currentThread().getName());
            LogFacade.logInfo("WebSocketManager msg:---->onReconnect");
        }

        @Override
        public void onClosed(int code, String reason) {
            super.onClosed(code, reason);
        }

        @Override
        public void onClosing(int code, String reason) {
            super.onClosing(code, reason);
        }

        @Override
        public void onFailure(Throwable t, Response response) {
            super.onFailure(t, response);
        }
    };

    //用户切换身份时调用
    public void switchIdentity(LoadingDialog progressDialog, String openid) {
        // The loading dialog stays up until the token exchange succeeds or fails; bindLifecycle
        // ties the request to the dialog's lifecycle.
        progressDialog.toggleLoading("正在更换身份...");
        // The current token and the chosen openid are exchanged for a new token; the result is
        // delivered on the main thread.
        LotteryApi.getInstance().getNewAccessToken(accessToken, openid)
                .compose(RxSchedulers.ioMain())
                .compose(progressDialog.bindLifecycle())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    protected void onSuccess(long timestamp, String data) {
                        progressDialog.dismissLoading();
                        accessToken = data;
                        retryCount = 0;
                        LogFacade.logDebug("msg:---------accessToken received");
                        // Subscribers get "getNewAccess" before destroy() resets the chat state
                        // and reconnects.
                        CommandEvent<Object> event = new CommandEvent<>();
                        event.type = "getNewAccess";
                        EventBus.getDefault().post(event);
                        destroy();
                    }

                    @Override
                    protected void onFailure(int code, String errorMessage) {
                        super.onFailure(code, errorMessage);
                        progressDialog.dismissLoading();
                        ToastUtils.show(errorMessage);
                    }
                });
    }

    /**
     * Resets all chat state held on ChatManager and the chat account, and posts a sticky zero
     * count. It also stops the client and removes queued retry messages, so a pending refreshWhat
     * cannot reconnect after the reset.
     */
    public void clearChatState() {
        ChatManager.getInstance().unreadCounts.clear();
        ChatManager.getInstance().pendingIds.clear();
        ChatManager.getInstance().pendingCount = 0;
        EventBus.getDefault().postSticky(new CountEvent(0));
        ChatManager.getInstance().unreadList.clear();
        ChatManager.getInstance().needReset = true;
        ChatManager.getInstance().roomState = -1;
        ChatManager.getInstance().initMessages.clear();
        ChatManager.getInstance().currentRoomId = "";
        AccountProvider.getInstance().setChatAccount(null);
        accessToken = "";
        ChatManager.getInstance().currentRole = null;
        ChatManager.getInstance().account = null;
        ChatManager.getInstance().initMessages.clear();
        if (socketClient != null) {
            socketClient.stop();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads the unread count for the member from the database on an IO thread and delivers it on
     * the main thread; errors are only printed.
     */
    private void queryUnreadCount(String openId) {
        DatabaseRepository.getInstance().getUnreadCount(openId)
                .compose(RxSchedulers.ioMain())
                .subscribe(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer o) {
                        onCount(o);
                    }

                    public void onCount(Integer count){

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The wake lock is taken first so the screen lights up for the notification.
     */
    private void showNotification(String title, String msg) {
        acquireWakeLock();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(DomainConfig.getInstance().getApplication());
        Intent intent = new Intent(DomainConfig.getInstance().getApplication(), BuyHallActivity.class);
        intent.putExtra("position", 1);
        intent.putExtra("data", LotteryUtils.getSelectedLottery());
        intent.putExtra("to", true);
        // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK
        // replaces any existing task with BuyHallActivity, opened with the extras above.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, each new notification updates the extras of
        // the same PendingIntent instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(DomainConfig.getInstance().getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(true);
        NotificationManager manager = (NotificationManager) DomainConfig.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means each new private-message notification replaces the previous one
        // rather than stacking.
        manager.notify(1, builder.build());
    }

}
