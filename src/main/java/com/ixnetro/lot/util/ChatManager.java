/*
 * Holds app-wide chat state in one lazily created instance: the current and default room ids,
 * roles, the signed-in chat account, unread counters, pending transfer targets and per-room init
 * messages. Join, leave, sendEvent and transfer build a JSON envelope with an event name and data.
 * They send it over the socket client held by ChatSocketManager, and drop it silently when no
 * client exists. Asynchronous results, such as the history load, reach the UI as EventBus posts.
 * Fields are public and unguarded; only sendTransferMessage is synchronized.
 */
package com.ixnetro.lot.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.ixnetro.base.model.BaseResp;
import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.base.ui.LoadingDialog;
import com.ixnetro.lot.component.ui.activity.MessageThirdActivity;
import com.ixnetro.lot.component.ui.activity.PrivateChatClient2ServiceActivity;
import com.ixnetro.lot.entity.Attachment;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.entity.ServerMessageInfoBean;
import com.ixnetro.lot.model.NotReadModel;
import com.ixnetro.lot.model.NoticeModel;
import com.ixnetro.lot.model.PersonProfileModel;
import com.ixnetro.lot.model.ServiceConfig;
import com.ixnetro.lot.model.TransferMessageEvent;
import com.ixnetro.lot.model.TransferMessageModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.utils.HashUtils;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.db.DatabaseRepository;
import com.ixnetro.lot.event.CommandEvent;
import com.ixnetro.lot.event.CountEvent;
import com.ixnetro.lot.event.FlagEvent;
import com.ixnetro.lot.event.TextEvent;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.okhttp.ResponseHandler;

import org.greenrobot.eventbus.EventBus;

public class ChatManager {
    public boolean ready = false;
    /**
     * Set to true by resetState; nothing in this class sets it back to false.
     */
    public boolean needReset = false;
    public boolean chatOpen = false;    //私聊界面是否打开
    public Role adminRole;
    public Role guestRole;
    public Role serviceRole;
    public ChatAccountModel account; // 存放的当前用户信息

    public int messageCount = 0;
    public String currentRoomId = "";  //保存当前房间的roomId
    public String defaultRoomId = "";  //默认房间号
    public String pendingRedPacketId = "";
    public List<String> pendingIds = new ArrayList<>();
    public List<NotReadModel> unreadList = new ArrayList<>();      //保存每个房间未读消息的条数
    public Map<String, Integer> unreadCounts = new HashMap<>();  //每个房间未读消息的总条数
    /**
     * Entries are added by sendTransferMessage before each send, and resetState does not remove
     * them.
     */
    public Map<String, String> pendingTargets = new HashMap<>();     //保存消息ID对应的接收者openid
    public String sessionId = "";             //保存当前的SessionID
    /**
     * May be null; hasMemberId treats null as containing nothing.
     */
    public List<String> memberIds;   //保存当前信息所包含的成员uid
    public List<ChatAccountModel> accounts;
    public int pendingCount = 0;
    public List<Role> roles = new ArrayList<>();
    /**
     * Insertion order matters, because getRoomIdByFlag returns the first entry whose flag matches.
     */
    public Map<String, ServerInitMessage> initMessages = new LinkedHashMap<>();
    public TransferMessageModel transferModel;
    /**
     * resetState sets this to -1.
     */
    public int roomState;
    /**
     * Starts as an empty Role, but resetState sets it to null, so code reading it after a reset
     * sees null.
     */
    public Role currentRole = new Role();
    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, once and
     * thread-safely, without explicit locking.
     */
    private static final class InstanceHolder {
        static ChatManager instance = new ChatManager();
    }

    private ChatManager() {
    }

    public Map<String, String> getPendingTargets() {
        return pendingTargets;
    }
    public static ChatManager getInstance() {
        return InstanceHolder.instance;
    }
    private NoticeModel notice;          //房间公告信息

    public NoticeModel getNotice() {
        // Substitutes a placeholder notice, marked as not a chat room notice, when none was set.
        // Calling setNotice(null) brings the placeholder back on the next read.
        if (notice == null) {
            notice = new NoticeModel();
            notice.title = "标题";
            notice.content = "暂无公告";
            notice.isChatRoomNotice = false;
        }
        return notice;
    }

    public void setNotice(NoticeModel notice) {
        this.notice = notice;
    }

    /**
     * Linear scan by openid. A null or empty openid and a miss both give null; with duplicate
     * openids the first role in the list wins.
     */
    public Role getRoleByOpenid(String openid) {
        if (!TextUtils.isEmpty(openid)) {
            for (Role role : roles) {
                if (openid.equals(role.getOpenid()))
                    return role;
            }
        }
        return null;
    }

    /**
     * Same lookup as getInitMessageByKey: an empty or null key gives null without touching the
     * map.
     */
    public ServerInitMessage getInitMessage(String democracyId) {
        if (TextUtils.isEmpty(democracyId)) {
            return null;
        }
        return initMessages.get(democracyId);
    }

    /**
     * Returns false when id is empty, memberIds is null, or no element equals id.
     */
    public boolean hasMemberId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        if (memberIds != null) {
            for (String memberID : memberIds) {
                if (id.equals(memberID)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns the stored total for the room id, or 0 when id is empty or not a key. The keys are
     * scanned with equals rather than looked up directly.
     */
    public int getUnreadCount(String id) {
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        if (unreadCounts != null && !unreadCounts.isEmpty()) {
            for (String key : unreadCounts.keySet()) {
                if (id.equals(key)) {
                    return unreadCounts.get(key);
                }
            }
        }

        return 0;
    }


    /**
     * Zeroes only the first NotReadModel whose chatId matches and leaves the totals in
     * unreadCounts unchanged. id must not be null, since equals is called on it.
     */
    public void clearUnread(String id) {
        if (unreadList != null && !unreadList.isEmpty()) {
            for (int i = 0; i < unreadList.size(); i++) {
                NotReadModel bean = unreadList.get(i);
                if (id.equals(bean.chatId)) {
                    bean.count = 0;
                    break;
                }
            }
        }
    }

    // 开始加载历史记录
    public void loadChatRecords(LoadingDialog dialog, long messageBeginTime) {
        // Reads currentRoomId at call time, so it loads history for the room last set by joinRoom,
        // or an empty id after leaveRoom cleared it.
        LotteryApi.getInstance().getChatRecords(currentRoomId, messageBeginTime)
                .compose(RxSchedulers.ioMain())
                .compose(dialog.bindLifecycle())
                .subscribe(new ResponseHandler<List<Object>>() {
                    @Override
                    protected void onSuccess(long systemTime, List<Object> list) {
                        try {
                            List<Object> chatList = new ArrayList<>();
                            CommandEvent event = new CommandEvent<>();
                            for (int i = 0; i < list.size(); i++) {
                                // Each record is reserialized to JSON so its event field can
                                // choose a parser. The three red-packet events share one parser
                                // that is told which kind it is, and shareOrder and precisePlan
                                // share the order parser. dialogue and any unrecognised event both
                                // become a ServerMessageInfoBean.
                                JSONObject recordJson = new JSONObject(JsonUtils.toJson(list.get(i)));
                                if ("commonRedPacket".equals(recordJson.get("event"))) {
                                    chatList.add(ChatMessageFactory.parseRedPacket(recordJson, "commonRedPacket"));
                                } else if ("flauntRedPacket".equals(recordJson.get("event"))) {
                                    chatList.add(ChatMessageFactory.parseRedPacket(recordJson, "flauntRedPacket"));
                                } else if ("speciallyRedPacket".equals(recordJson.get("event"))) {
                                    chatList.add(ChatMessageFactory.parseRedPacket(recordJson, "speciallyRedPacket"));
                                } else if ("dialogue".equals(recordJson.get("event"))) {
                                    ServerMessageInfoBean message = JsonUtils.fromJson(recordJson.toString(), ServerMessageInfoBean.class);
                                    chatList.add(message);
                                } else if ("shareOrder".equals(recordJson.get("event")) || "precisePlan".equals(recordJson.get("event"))) {
                                    chatList.add(ChatMessageFactory.parseOrderShareMessage(recordJson));
                                } else if ("todayScore".equals(recordJson.get("event"))) {
                                    chatList.add(ChatMessageFactory.parseTodayScore(recordJson));
                                } else {

                                    ServerMessageInfoBean message = JsonUtils.fromJson(recordJson.toString(), ServerMessageInfoBean.class);
                                    chatList.add(message);
                                }
                            }

                            // The whole parsed list goes out as one getChatRecordsSuc command. A
                            // parse exception on any record drops the entire batch and posts
                            // getChatRecordsFail carrying the exception message.
                            event.payload = chatList;
                            event.type = "getChatRecordsSuc";
                            EventBus.getDefault().post(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogFacade.logDebug("msg:-->错误获取历史记录" + e.getMessage());
                            CommandEvent failEvent = new CommandEvent<>();
                            failEvent.payload = e.getMessage();
                            failEvent.type = "getChatRecordsFail";
                            EventBus.getDefault().post(failEvent);
                        }
                    }

                    @Override
                    protected void onFailure(int code, String message) {
                        // A server or network failure shows the message as a toast and posts the
                        // same getChatRecordsFail event a parse error does, so listeners handle
                        // both cases one way.
                        super.onFailure(code, message);
                        ToastUtils.show(message);
                        CommandEvent event = new CommandEvent<>();
                        event.payload = message;
                        event.type = "getChatRecordsFail";
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * 发送 event 信息，data 中的键值组成消息的 data 字段
     */
    public void sendEvent(Map<String, String> data, String event) throws Exception {
        // Builds {event, data, msgId}, with each map entry becoming a string member of data. For
        // example, {"roomId":"7"} with event "x" yields
        // {"event":"x","data":{"roomId":"7"},"msgId":<new id>}. The generated id is not recorded
        // anywhere in this class.
        JSONObject message = new JSONObject();
        message.put("event", event);
        JSONObject messageData = new JSONObject();
        for (String key: data.keySet()) {
            messageData.put(key, data.get(key));
        }
        message.put("data", messageData);
        String msgId = HashUtils.generateId();
        message.put("msgId", msgId);
        // With no socket client the message is discarded without an error.
        if (ChatSocketManager.getInstance().getSocketClient() != null) {
            ChatSocketManager.getInstance().getSocketClient().send(message.toString());
        }
    }


    /**
     * 离开房间
     */
    public void leaveRoom(String roomId) {
        // An empty or null roomId does nothing. A JSON error is only printed. currentRoomId is
        // cleared only when the room being left is the current one, and this happens even if no
        // message was sent.
        if (!TextUtils.isEmpty(roomId)) {
            try {
                JSONObject message = new JSONObject();
                message.put("event", "leaveRoom");
                message.put("data", roomId);
                if (ChatSocketManager.getInstance().getSocketClient() != null) {
                    ChatSocketManager.getInstance().getSocketClient().send(message.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (roomId.equals(currentRoomId)) {
                currentRoomId = "";
            }
        }
    }

    /**
     * 进入房间
     */
    public void joinRoom(String roomId) {

        // currentRoomId changes before the send, so it is updated even when there is no client or
        // the send fails. The TextEvent is posted only when send reports true.
        currentRoomId = roomId;
        try {
            JSONObject message = new JSONObject();
            message.put("event", "joinRoom");
            message.put("data", roomId);
            if (ChatSocketManager.getInstance().getSocketClient() != null &&
                    ChatSocketManager.getInstance().getSocketClient().send(message.toString())) {
                EventBus.getDefault().post(new TextEvent(roomId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show("进入房间参数异常");
        }

    }

    /**
     * 转发消息给目标
     */
    public synchronized void sendTransferMessage(Attachment data, String msg, String roomId, int type) {

        try {
            TransferMessageModel core = new TransferMessageModel();
            // Attachment types 4, 5 and 10 (shared bet, record and plan) replace the text with a
            // fixed label; any other type sends msg as the content.
            switch (data.getType()) {
                case 4://注单
                    core.content = "[分享注单]";
                    break;
                case 5://战绩
                    core.content = "[分享战绩]";
                    break;
                case 10://计划
                    core.content = "[分享计划]";
                    break;
                default:
                    core.content = msg;
            }

            core.targetId = roomId;
            core.transferType = type;
            core.attachment = data;
            TransferMessageEvent message = new TransferMessageEvent();
            message.event = "transferMessage";
            message.data = core;
            message.msgId = HashUtils.generateId();
            // The receiver's openid is stored under the new msgId before sending, so the entry
            // exists even if no client is present. A null receiver throws here and the catch
            // swallows it, so nothing is sent.
            getInstance().getPendingTargets().put(message.msgId, data.getReceiver().getOpenid());
            if (ChatSocketManager.getInstance().getSocketClient() != null) {
                ChatSocketManager.getInstance().getSocketClient().send(JsonUtils.toJson(message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears per-session counters and lists, then posts a sticky CountEvent of 0 so views
     * subscribing later also read zero. roles, pendingTargets, memberIds, currentRoomId,
     * defaultRoomId and the notice are left unchanged.
     */
    public void resetState() {
        roomState = -1;
        initMessages.clear();
        pendingIds.clear();
        unreadList.clear();
        unreadCounts.clear();
        pendingCount = 0;
        EventBus.getDefault().postSticky(new CountEvent(0));
        needReset = true;
        account = null;
        currentRole = null;
    }

    /**
     * Copies the account's fields onto an existing role, taking id from userId. A null account
     * leaves the role untouched.
     */
    public void copyRole(Role role, ChatAccountModel accountModel) {
        if (accountModel != null) {
            role.setUserId(accountModel.userId);
            role.setOpenid(accountModel.openid);
            role.setId(accountModel.userId);
            role.setNickname(accountModel.nickname);
            role.setIdentity(accountModel.identity);
            role.setType(accountModel.type);
            role.setLevel(accountModel.level);
            role.setHeadImg(accountModel.headImg);
            role.setAuthority(accountModel.authority);
            role.setAppid(accountModel.appid);
            role.setTitle(accountModel.title);
        }
    }

    /**
     * Copies the same fields as the account overload, again setting id from the source's userId
     * rather than its own id. A null source changes nothing.
     */
    public void copyRole(Role role, Role src) {
        if (src != null) {
            role.setUserId(src.getUserId());
            role.setOpenid(src.getOpenid());
            role.setId(src.getUserId());
            role.setNickname(src.getNickname());
            role.setIdentity(src.getIdentity());
            role.setType(src.getType());
            role.setLevel(src.getLevel());
            role.setHeadImg(src.getHeadImg());
            role.setAuthority(src.getAuthority());
            role.setAppid(src.getAppid());
            role.setTitle(src.getTitle());
        }
    }


    /**
     * Returns the roomId of the first init message whose flag equals flag. An empty flag, or no
     * match (including an empty map after resetState), gives defaultRoomId rather than null.
     */
    public String getRoomIdByFlag(String flag) {
        if (!TextUtils.isEmpty(flag)) {
            for (Map.Entry<String, ServerInitMessage> entry : initMessages.entrySet()) {
                if (flag.equals(entry.getValue().getFlag())) {
                    return entry.getValue().getRoomId();
                }
            }
        }
        return defaultRoomId;
    }

    public ServerInitMessage getInitMessageByKey(String key) {
        return TextUtils.isEmpty(key) ? null : initMessages.get(key);
    }

    /**
     * Tries four sources in order and returns the first non-null: the attachment, the local role
     * database, a built-in service role when senderId is "service", and finally a profile request.
     * If all four fail it returns null.
     */
    public Role resolveSender(String senderId, Attachment attachment) {
        ChatAccountModel user = ChatManager.getInstance().account;
        Role sender = null;
        // first check attachment
        if (attachment != null) {
            sender = attachment.getSender();
            Role receiver = attachment.getReceiver();
            // Reads account.openid, so the signed-in account must be set when an attachment is
            // given. The attachment yields no one when both sides are missing or are the current
            // user.
            if (sender == null || user.openid.equals(sender.getOpenid())) {
                if (receiver == null || user.openid.equals(receiver.getOpenid())) {
                    // attachment have no role info
                    sender = null;
                } else {
                    // the other side is the receiver
                    sender = receiver;
                }
            }
        }
        if (sender == null) {
            sender = DatabaseRepository.getInstance().getRole(senderId);
        }
        if (sender == null) {
            if ("service".equals(senderId)) {
                // 客服消息没有角色信息，在客户端补一个客服角色
                sender = new Role();
                sender.setType(3);
            }
        }
        if (sender == null) {
            // call.execute() blocks on the network, so resolveSender must run off the main thread.
            // A fetched member is saved to the database, so the next lookup for this id stops at
            // the second step. An IOException, an unsuccessful response or a non-zero code leaves
            // the result null.
            Call<BaseResp<PersonProfileModel>> call = LotteryApi.getInstance().getPersonProfileCall(senderId);
            try {
                Response<BaseResp<PersonProfileModel>> response = call.execute();
                if (response.isSuccessful()) {
                    BaseResp<PersonProfileModel> resp = response.body();
                    if (resp != null && resp.code == 0 && resp.data.member != null) {
                        sender = resp.data.member;
                        DatabaseRepository.getInstance().insertRole(sender);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sender;
    }

    /**
     * 打开客服
     */
    public void openCustomerService(Context context) {
        openCustomerService(context, null);
    }

    public void openCustomerService(final Context context, final String chatId) {
        // Fetches the service config on every call. It first writes the chat-room switch to
        // preferences and posts FlagEvent only when the stored value changed, then opens customer
        // service by type.
        LotteryApi.getInstance().getServiceConfig()
                .compose(RxSchedulers.ioMain())
                .subscribe(new BaseObserver<ServiceConfig>() {
                    @Override
                    protected void onSuccess(long systemTime, ServiceConfig data) {
                        boolean flag = "open".equals(data.chatRoomOpenStatus);
                        if (flag != SpUtils.getBoolean("key_show_chat_room", false)) {
                            SpUtils.putBoolean("key_show_chat_room", flag);
                            EventBus.getDefault().post(new FlagEvent(flag));
                        }
                        // For THIRDPARTY, a non-http URL is started as a deep link only if some
                        // installed activity resolves it; otherwise a toast is shown. An http or
                        // https URL opens the in-app web activity. Any other type opens the
                        // built-in private chat, passing chatId only when it is non-empty.
                        if ("THIRDPARTY".equals(data.customerServiceType)) {
                            if (!data.customerServiceUrl.startsWith("http")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.customerServiceUrl));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
                                if (!resolveInfoList.isEmpty()) {
                                    context.startActivity(intent);
                                } else {
                                    if (data.customerServiceUrl.startsWith("mqq://")) {
                                        ToastUtils.show("请先安装QQ！");
                                    } else {
                                        ToastUtils.show("客服系统升级中，请稍后重试！");
                                    }
                                }

                            } else {
                                Intent intent = new Intent(context, MessageThirdActivity.class);
                                intent.putExtra("", data.customerServiceUrl);
                                context.startActivity(intent);
                            }

                        } else {
                            Intent intent = new Intent(context, PrivateChatClient2ServiceActivity.class);
                            if (!TextUtils.isEmpty(chatId)) {
                                intent.putExtra("chatId", chatId);
                            }
                            context.startActivity(intent);
                        }
                    }
                });
    }

}
