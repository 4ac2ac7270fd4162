/*
 * Runs a one-to-one chat between the signed-in user and a customer service agent, on top of the
 * base chat activity's message list, adapter, targetId and loading helpers. On start it drops a
 * dead socket client, wires the views and input panel and loads stored messages. The database
 * callbacks then either resume the last session or fetch the service scenes and show them as a
 * list message. Sending text, voice or an image first opens a chat room through startSession when
 * no session is active, then sends once the room is known. The inSession and serviceOffline flags
 * are the state shared by the send paths, the EventBus commands and the room callbacks.
 */
package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.chatinput.InputLayout;
import com.example.chatinput.util.SoundPlayer;
import com.example.chatinput.listener.ChatInputListener;
import com.example.chatinput.listener.InputKeyboardHelper;
import com.example.chatinput.more.MoreAction;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.TimeUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.PrivateChatAdapter;
import com.ixnetro.lot.chat.CameraAction;
import com.ixnetro.lot.chat.ImagePickerItem;
import com.ixnetro.lot.db.DatabaseRepository;
import com.ixnetro.lot.entity.Attachment;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.event.CommandEvent;
import com.ixnetro.lot.event.EventWrapper;
import com.ixnetro.lot.model.ChatRoomModel;
import com.ixnetro.lot.model.CustomerSceneModel;
import com.ixnetro.lot.model.CustomerServiceModel;
import com.ixnetro.lot.model.PrivateClientDataModel;
import com.ixnetro.lot.model.PrivateDataModel;
import com.ixnetro.lot.model.RequestPrivateChatModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.okhttp.websocket.WebSocketClient;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.lot.util.PrivateChatHelper;
import com.sun.easysnackbar.EasySnackBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Registered under the router path above. It is the refresh listener, so a pull-down reloads
 * stored messages, and the input layout's listener, so sends and panel toggles arrive here.
 */
@Route(path = "/wwc/onlineServiceSys")
public class PrivateChatClient2ServiceActivity extends BasePrivateChatActivity implements SwipeRefreshLayout.OnRefreshListener, ChatInputListener {

    private InputLayout inputLayout;
    private TitleBarView titleBar;
    private CoordinatorLayout snackBarContainer;
    private List<MoreAction> moreActions;
    private SoundPlayer audioHelper;
    /**
     * Set when startSession gets a room or a recent record is resumed, and cleared by
     * requestCustomerScenes. While it is false, every send opens a room first and the content goes
     * out from that room's callback.
     */
    private boolean inSession;
    /**
     * Set when the room request fails and cleared when one succeeds or a session is resumed.
     * getMessageType reads it, so a send after a failure uses the offline message type.
     */
    private boolean serviceOffline;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_private;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Paired with onDestroy, which sets the flag back to false.
        PrivateChatHelper.getInstance().initialized = true;
        WebSocketClient socketClient = ChatSocketManager.getInstance().getSocketClient();
        // A missing client, or one reporting state -1, makes the manager destroy its socket before
        // the screen is built.
        if (socketClient == null || socketClient.getState() == -1) {
            ChatSocketManager.getInstance().destroy();
        }

        initViews();
        initMoreActions();

        titleBar.setTitleMainText("在线客服");
        DatabaseRepository.getInstance().register(this);
        // Without an account openid nothing loads here; the "init" command in getPrivateChatEvent
        // calls loadMessages later.
        if (ChatManager.getInstance().account != null && !TextUtils.isEmpty(ChatManager.getInstance().account.openid)) {
            loadMessages(ChatManager.getInstance().account.openid);
        }
    }

    /**
     * Returns true and shows a short snackbar for staff accounts: type 3 gets one tip and any
     * other positive type gets another. A null account, or a type of zero or below, returns false.
     * Every send path skips sending when this returns true.
     */
    private boolean showStaffTipIfNeeded() {
        if (ChatManager.getInstance().account == null) {
            return false;
        }
        View view = EasySnackBar.convertToContentView(snackBarContainer, R.layout.item_private_online);
        TextView tipView = view.findViewById(R.id.tv_private_content);
        if (ChatManager.getInstance().account.type == 3) {
            tipView.setText("您已经是客服了，有问题可以咨询自己");
            EasySnackBar.make(snackBarContainer, view, 1000, true).show();
            return true;
        } else if (ChatManager.getInstance().account.type > 0) {
            tipView.setText("作为内部人员，有问题可以咨询自己");
            EasySnackBar.make(snackBarContainer, view, 1000, true).show();
            return true;
        }
        return false;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Ends the current session and fetches the scene list. A non-empty list becomes one type -2
     * message with a fixed id. The old list and chosen-scene messages are removed from
     * localMessages, and the repository replaces the chosen-scene message with the new list. A
     * null or empty result only stops the spinner.
     */
    private void requestCustomerScenes() {
        // Cleared before the request, so any send made while it runs opens a new room.
        inSession = false;
        refreshLayout.setRefreshing(true);
        LotteryApi.getInstance().getCustomerService()
                .compose(RxSchedulers.ioMain())
                .compose(this.bindLifecycle())
                .subscribe(new BaseObserver<CustomerServiceModel>() {
                    @Override
                    protected void onSuccess(long timestamp, CustomerServiceModel entity) {
                        refreshLayout.setRefreshing(false);
                        if (entity != null && entity.scenes != null && !entity.scenes.isEmpty()) {
                            Attachment attachment = new Attachment();
                            attachment.setSender(ChatManager.getInstance().currentRole);
                            attachment.setReceiver(ChatManager.getInstance().serviceRole);
                            attachment.setCustomerService(entity);
                            attachment.setType(-2);

                            PrivateDataModel dataModel = new PrivateDataModel();
                            dataModel.type = -2;
                            // Needs a non-null account; the success path reads account.openid
                            // without a check.
                            dataModel.chatId = ChatManager.getInstance().account.openid;
                            dataModel.attachment = attachment;
                            dataModel.timestamp = timestamp;
                            PrivateClientDataModel clientDataModel = new PrivateClientDataModel();
                            clientDataModel.flag = 3;
                            clientDataModel.data = dataModel;
                            // The id is fixed per account, so each user has one scene list. For
                            // example, openid "u1" gives "scene-list-u1", and the chosen message
                            // it replaces is "scene-chose-u1".
                            clientDataModel.msgId = "scene-list-" + ChatManager.getInstance().account.openid;

                            if (localMessages != null) {
                                // Uses the iterator's remove so entries can be dropped while
                                // looping without a ConcurrentModificationException.
                                Iterator<PrivateClientDataModel> iterator = localMessages.iterator();
                                while (iterator.hasNext()) {
                                    PrivateClientDataModel data = iterator.next();
                                    if (clientDataModel.msgId.equals(data.msgId)
                                            || ("scene-chose-" + ChatManager.getInstance().account.openid).equals(data.msgId)) {
                                        iterator.remove();
                                    }
                                }
                            }
                            DatabaseRepository.getInstance().replaceMessage("scene-chose-" + ChatManager.getInstance().account.openid, clientDataModel);
                        }
                    }

                    @Override
                    protected void onFailure(int errorCode, String errorMsg) {
                        refreshLayout.setRefreshing(false);
                        showTip(errorMsg);
                    }
                });
    }

    private void initViews() {
        audioHelper = new SoundPlayer();
        moreActions = new ArrayList<>();

        refreshLayout = findViewById(R.id.swf_private_chat);
        refreshLayout.setOnRefreshListener(this);

        snackBarContainer = findViewById(R.id.snackbar_private);
        titleBar = findViewById(R.id.tbv_private_chat);
        titleBar.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The adapter is built on the base class's messages list, and stable ids let the list keep
        // item views across updates.
        adapter = new PrivateChatAdapter(messages, audioHelper);
        adapter.setHasStableIds(true);
        recyclerView = findViewById(R.id.rcv_private_chat);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        inputLayout = findViewById(R.id.input_private_chat);

        // Touching the list hides the keyboard and the more panel. Returning false leaves
        // scrolling to the RecyclerView.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    inputLayout.hideSoftInput();
                    inputLayout.hideMorePanel();
                }
                return false;
            }
        });
    }

    /**
     * Must run after initViews, because it uses inputLayout and moreActions, which are set there.
     */
    private void initMoreActions() {
        inputLayout.setInputListener(this);
        inputLayout.setInputEnabled(true);
        inputLayout.initInput();

        moreActions.add(new ImagePickerItem(this, "图片", R.drawable.ic_chat_pic));
        moreActions.add(new CameraAction(this, "拍摄", R.drawable.ic_chat_camera));
        inputLayout.setMoreActions(moreActions);
    }

    /**
     * Reloads stored messages for the account. This reads account.openid without a null check, so
     * it relies on an account being set.
     */
    @Override
    public void onRefresh() {
        loadDbMessages(ChatManager.getInstance().account.openid);
    }

    /**
     * Type 1 means text in sendByType. Without a session the text is sent from startSession's
     * callback, once a room exists or the request has failed.
     */
    @Override
    public void onSend(String text) {
        if (!showStaffTipIfNeeded()) {
            if (!inSession) {
                startSession(null, 1, text, 0);
            } else {
                sendTextMessage(text);
            }
        }
    }

    @Override
    public void onSendVoice(long duration, String path) {
        if (!showStaffTipIfNeeded()) {
            if (!inSession) {
                // Type 3 is voice; the file path travels as content and the duration is passed
                // along.
                startSession(null, 3, path, duration);
            } else {
                sendVoice(duration, path);
            }
        }
    }

    @Override
    public <T> void onSendItem(T data) {
        if (!showStaffTipIfNeeded()) {
            // Only String items, taken as an image path, are sent as type 2; other item types are
            // ignored.
            if (data instanceof String) {
                if (!inSession) {
                    startSession(null, 2, (String) data, 0);
                } else {
                    sendImage((String) data);
                }
            }
        }
    }

    @Override
    public String getMessageType() {
        // Picks the offline message type after a failed room request; otherwise it uses the normal
        // service chat type.
        return serviceOffline ? "serviceOffLineChat"
                : "privateServiceChat";
    }

    private void sendTextMessage(String content) {
        // targetId comes from openChat, so a room must have been opened or resumed first.
        PrivateChatHelper.getInstance().sendEventMessage(getMessageType(), targetId, content, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        audioHelper.pause();
    }

    /**
     * onPause only pauses playback. Here the player is stopped and released, and audioHelper is
     * not recreated afterwards.
     */
    @Override
    protected void onStop() {
        super.onStop();
        audioHelper.stop();
        audioHelper.release();
    }

    @Subscribe
    public void onShowErrorReceipt(EventWrapper wrapper) {
        if ("ChatReceiptErrorMsg".equals(wrapper.type)) {
            View snackbar = EasySnackBar.convertToContentView(snackBarContainer, R.layout.item_private_online);
            TextView tipView = snackbar.findViewById(R.id.tv_private_content);
            String msg = (String) wrapper.body;
            tipView.setText(msg);
            EasySnackBar.make(snackBarContainer, snackbar, 1000, true).show();
        }
    }

    @Subscribe
    public void getPrivateChatEvent(CommandEvent event) {
        // The "init" command loads messages for the current account, which must be set.
        if ("init".equals(event.type)) {
            loadMessages(ChatManager.getInstance().account.openid);
        } else if ("requestPrivateChatNotify".equals(event.type)) {
            refreshLayout.setRefreshing(false);
            RequestPrivateChatModel model = (RequestPrivateChatModel) event.payload;
            // A notified room is opened, and its unread messages are handed to the helper to
            // parse.
            openChat(model.chatRoom.chatId, model.chatRoom.sender, model.chatRoom.receiver);

            PrivateChatHelper.getInstance().parseUnreadMessages(model);
        } else if ("serviceChatReceipt".equals(event.type)
                || "leaveMessageReceipt".equals(event.type)) {
            String message = (String) event.payload;
            showTip(message);
            // A closed-session receipt restarts with the scene list, but only when the list is
            // empty or its first item is over five minutes old.
            if ("该会话已关闭".equals(message) && isSessionExpired()) {
                requestCustomerScenes();
            }
        } else if ("requestChatScene".equals(event.type)) {
            // Once a session is active, a scene choice is ignored.
            if (inSession) {
                return;
            }
            CustomerSceneModel sceneModel = (CustomerSceneModel) event.payload;
            toggleLoading("正在联系" + sceneModel.name + "客服...");
            // Type -1 with empty content opens a room for the chosen scene without sending
            // anything. On failure it shows the error instead of leaving a message.
            startSession(sceneModel, -1, "", 0);
        } else if ("systemNotify".equals(event.type)) {
            try {
                // The payload is JSON with message.msg. Parse errors are printed and no tip is
                // shown.
                JSONObject json = new JSONObject((String) event.payload);
                showTip(json.getJSONObject("message").getString("msg"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("exceptionNotify".equals(event.type) && refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // Runs after every command, including unrelated ones, when an account is set.
        if (ChatManager.getInstance().account != null) {
            DatabaseRepository.getInstance().resetUnreadCount(ChatManager.getInstance().account.openid);
        }
    }


    private void showTip(String message) {
        View snackbar = EasySnackBar.convertToContentView(snackBarContainer, R.layout.item_private_online);
        TextView tipView = snackbar.findViewById(R.id.tv_private_content);
        tipView.setText(message);
        EasySnackBar.make(snackBarContainer, snackbar, 1000, true).show();
    }

    /**
     * Requests a room, for the scene's flag or for none when scene is null. On success it marks
     * the session active, records the agent as a type 3 service role and opens the chat. It then
     * posts the chosen-scene message and sends any pending content. On failure, logged-in users
     * still send the content as an offline message; guests get a toast.
     */
    private void startSession(final CustomerSceneModel scene, final int type, final String content, final long duration) {
        String serviceId = scene != null ? scene.flag : null;
        LotteryApi.getInstance().getChatRoom(serviceId)
                .compose(RxSchedulers.ioMain())
                .compose(this.bindLifecycle())
                .subscribe(new BaseObserver<ChatRoomModel>() {
                    @Override
                    protected void onSuccess(long timestamp, ChatRoomModel chatRoom) {
                        dismissLoading();
                        inSession = true;
                        serviceOffline = false;
                        if (ChatManager.getInstance().serviceRole == null) {
                            ChatManager.getInstance().serviceRole = new Role();
                        }
                        String serviceId;
                        // The agent is whichever side is not the current user. For example, sender
                        // "me" and receiver "a1" give "a1"; receiver "me" and sender "a1" also
                        // give "a1".
                        String root = chatRoom.receiver;
                        if (chatRoom.receiver.equals(ChatManager.getInstance().currentRole.getOpenid())) {
                            root = chatRoom.sender;
                        }
                        serviceId = root;
                        ChatManager.getInstance().serviceRole.setOpenid(serviceId);
                        ChatManager.getInstance().serviceRole.setType(3);

                        // The chat is opened before sending, so sendByType has the targetId it
                        // needs.
                        openChat(chatRoom.chatId, chatRoom.sender, chatRoom.receiver);
                        if (scene != null) {
                            sendSceneChosenMessage(timestamp, scene, chatRoom);
                        }
                        if (!TextUtils.isEmpty(content)) {
                            sendByType(type, content, duration);
                        }
                    }

                    @Override
                    protected void onFailure(int errorCode, String errorMsg) {
                        super.onFailure(errorCode, errorMsg);
                        dismissLoading();
                        serviceOffline = true;
                        if (type == -1) {
                            View snackbar = EasySnackBar.convertToContentView(snackBarContainer, R.layout.item_private_online);
                            TextView tipView = snackbar.findViewById(R.id.tv_private_content);
                            tipView.setText(errorMsg);
                            EasySnackBar.make(snackBarContainer, snackbar, 1000, true).show();
                        } else {
                            if (!AccountProvider.getInstance().isLoggedIn()) {
                                ToastUtils.show("游客无法留言，请先登录");
                            } else {
                                // With no chat open, one is opened on the user's own openid with
                                // no receiver. The content then goes out with the offline type,
                                // because serviceOffline is already true.
                                if (TextUtils.isEmpty(targetId)) {
                                    openChat(ChatManager.getInstance().account.openid, ChatManager.getInstance().account.openid, null);
                                }
                                sendByType(type, content, duration);
                            }
                        }
                    }
                });
    }

    /**
     * Stores a local type -3 message with the chosen scene's name. Its id is the same fixed
     * per-account id, so requestCustomerScenes later replaces it with a fresh list.
     */
    private void sendSceneChosenMessage(long timestamp, CustomerSceneModel scene, ChatRoomModel chatRoom) {
        Attachment attachment = new Attachment();
        attachment.setSender(ChatManager.getInstance().currentRole);
        attachment.setReceiver(ChatManager.getInstance().serviceRole);
        attachment.setType(-3);

        PrivateDataModel dataModel = new PrivateDataModel();
        dataModel.type = -3;
        dataModel.chatId = chatRoom.chatId;
        dataModel.content = "已选择咨询" + scene.name;
        dataModel.attachment = attachment;
        dataModel.timestamp = timestamp;
        dataModel.sender = chatRoom.sender;
        dataModel.receiver = chatRoom.receiver;

        PrivateClientDataModel clientDataModel = new PrivateClientDataModel();
        clientDataModel.data = dataModel;
        clientDataModel.msgId = "scene-chose-" + ChatManager.getInstance().account.openid;
        DatabaseRepository.getInstance().insertMessage(clientDataModel, true, null);
    }

    /**
     * Maps 1 to text, 2 to image and 3 to voice; -1 and any other type send nothing.
     */
    private void sendByType(int type, String content, long duration) {
        switch (type) {
            case 1:
                sendTextMessage(content);
                break;
            case 2:
                sendImage(content);
                break;
            case 3:
                sendVoice(duration, content);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the keyboard, then the more panel, and only leaves when neither was
        // open. Short-circuiting means one press closes one of them at most.
        if (!inputLayout.hideSoftInput() && !inputLayout.hideMorePanel()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrivateChatHelper.getInstance().initialized = false;
        // Chat state is cleared unless the stored key_show_chat_room flag is true.
        if (!SpUtils.getBoolean("key_show_chat_room", false)) {
            ChatSocketManager.getInstance().clearChatState();
        }
    }

    @Override
    protected void onDbMessagesLoaded(List<PrivateClientDataModel> list) {
        if (list != null && !list.isEmpty()) {
            PrivateDataModel dataModel = list.get(0).data;
            openChat(dataModel.chatId, dataModel.sender, dataModel.receiver);
        }
        loadUnreadRecords("service");
    }

    @Override
    protected void onUnreadRecordLoaded(PrivateDataModel model) {
        if (model == null) {
            requestCustomerScenes();
        } else if (model.attachment.getType() == -2
                || TimeUtils.nowMillis() - model.timestamp > 5 * 60 * 1000) {
            // 如果最后一条是客服列表消息，或者消息不在5分钟以内，则重新开始会话
            openChat(model.chatId, model.sender, model.receiver);
            requestCustomerScenes();
        } else {
            openChat(model.chatId, model.sender, model.receiver);
            inSession = true;
            serviceOffline = false;
        }
    }

    /**
     * Judged by the adapter's first item's timestamp against a 5-minute window. An empty list
     * counts as expired.
     */
    private boolean isSessionExpired() {
        return adapter.getData().isEmpty() || TimeUtils.nowMillis() - adapter.getData().get(0).data.timestamp > 5 * 60 * 1000;
    }

    /**
     * Keyboard and panel toggles are passed to InputKeyboardHelper with this activity.
     */
    @Override
    public void setEmoticonVisible(boolean visible) {
        InputKeyboardHelper.setEmoticonVisible(this, visible);
    }

    @Override
    public void setMoreVisible(boolean visible) {
        InputKeyboardHelper.setMoreVisible(this, visible);
    }

    @Override
    public void onKeyboardToggle(boolean open) {
        InputKeyboardHelper.onKeyboardToggle(this, open);
    }
}
