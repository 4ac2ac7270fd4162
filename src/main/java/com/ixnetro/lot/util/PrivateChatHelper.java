/*
 * Builds, parses and sends private chat messages as PrivateClientDataModel wrappers around
 * PrivateDataModel payloads, through one shared instance. Incoming unread lists become client
 * models with attachments and are stored in a single batch through DatabaseRepository. Outgoing
 * messages take sender and receiver from the roles held by ChatManager and are stamped with the
 * current time. The send methods store a message first and write it to the chat socket only after
 * the store succeeds, while the build methods hand the model back to the caller. Most methods
 * catch every exception, log it, and return null or nothing.
 */
package com.ixnetro.lot.util;

import android.text.TextUtils;

import com.ixnetro.base.utils.HashUtils;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.base.utils.TimeUtils;
import com.ixnetro.lot.db.DatabaseRepository;
import com.ixnetro.lot.entity.Attachment;
import com.ixnetro.lot.entity.ImageBean;
import com.ixnetro.lot.entity.LuckyMoneyBean;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.VoiceBean;
import com.ixnetro.lot.model.PrivateClientDataModel;
import com.ixnetro.lot.model.PrivateDataModel;
import com.ixnetro.lot.model.RequestPrivateChatModel;
import com.ixnetro.lot.model.TransferMessageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊消息帮助类
 */
public class PrivateChatHelper {

    public String defaultText = "";

    /**
     * Chat id of the private chat screen that is open, "" when none is.
     */
    public String currentTarget = "";

    public PrivateClientDataModel lastMessage;

    public String mInvalidAmountTip;

    public boolean initialized = false;


    /**
     * Wraps each server model unchanged, copies its timestamp and gives it a freshly generated
     * msgId, so converting the same list twice yields different ids. Null or empty input returns a
     * new empty list. Unlike the unread parsers, this method neither stores the models nor sets
     * flag.
     */
    public List<PrivateClientDataModel> convertToClientModels(
            List<PrivateDataModel> dataModels) {
        List<PrivateClientDataModel> clientModels = new ArrayList<>();
        if (dataModels == null || dataModels.isEmpty()) {
            return clientModels;
        }

        for (PrivateDataModel model : dataModels) {
            PrivateClientDataModel clientModel = new PrivateClientDataModel();
            clientModel.data = model;
            clientModel.timestamp = model.timestamp;
            clientModel.msgId = HashUtils.generateId();
            clientModel.event = "privateServiceChat";
            clientModels.add(clientModel);
        }
        return clientModels;
    }

    private PrivateChatHelper() {
    }

    public static PrivateChatHelper getInstance() {
        return SingletonHolder.instance;
    }

    private static final class SingletonHolder {
        static PrivateChatHelper instance = new PrivateChatHelper();
    }

    /**
     * 解析未读消息
     *
     * @param msg
     */
    public List<PrivateClientDataModel> parseUnreadMessagesByRole(RequestPrivateChatModel msg) {
        // msg must be non-null; only its unreadList is read.
        List<PrivateClientDataModel> messages = new ArrayList<>();
        if (msg.unreadList != null && !msg.unreadList.isEmpty()) {
            for (PrivateDataModel dm : msg.unreadList) {
                try {
                    Attachment attachment = new Attachment();
                    // The attachment is rebuilt from ChatManager roles rather than read from the
                    // payload. The sender is looked up by openid, and the receiver is always the
                    // current role.
                    attachment.setSender(ChatManager.getInstance().getRoleByOpenid(dm.sender));
                    attachment.setReceiver(ChatManager.getInstance().currentRole);
                    attachment.setType(dm.type);
                    dm.attachment = attachment;

                    PrivateClientDataModel clientModel = new PrivateClientDataModel();
                    clientModel.data = dm;
                    // Both unread parsers set flag to 2, while the builders below use 1 for
                    // messages created locally.
                    clientModel.flag = 2;
                    messages.add(clientModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs only when the list had entries and stores every parsed message in one call. An
            // exception from the store is not caught here.
            DatabaseRepository.getInstance().insertMessageList(messages);
        }

        return messages;
    }


    public List<PrivateClientDataModel> parseUnreadMessages(RequestPrivateChatModel msg) {
        List<PrivateClientDataModel> messages = new ArrayList<>();
        if (msg.unreadList != null && !msg.unreadList.isEmpty()) {
            for (PrivateDataModel dm : msg.unreadList) {
                try {
                    // Unlike parseUnreadMessagesByRole, the attachment comes from the JSON string
                    // sent with each item. A parse error drops only that item.
                    dm.attachment = JsonUtils.fromJson(dm.attachmentStr, Attachment.class);

                    PrivateClientDataModel clientModel = new PrivateClientDataModel();
                    clientModel.data = dm;
                    clientModel.flag = 2;
                    messages.add(clientModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            DatabaseRepository.getInstance().insertMessageList(messages);
        }

        return messages;
    }


    /**
     * Builds, but neither stores nor sends, a message carrying ChatManager.transferModel for chat
     * chatId under the caller's msgId. If anything throws, for example when transferModel or the
     * current role is missing, it logs and returns null, so callers must check the result.
     */
    public PrivateClientDataModel buildTransferMessage(String chatId, String msgId) {
        try {
            TransferMessageModel transferModel = ChatManager.getInstance().transferModel;
            PrivateDataModel dataModel = new PrivateDataModel();
            dataModel.chatId = chatId;
            dataModel.sender = ChatManager.getInstance().currentRole.getOpenid();
            // A receiver registered in the pending targets under this msgId takes priority.
            // Otherwise the admin role is used, and if neither exists the receiver keeps its
            // default value.
            if (ChatManager.getInstance().getPendingTargets().get(msgId) != null) {
                dataModel.receiver = ChatManager.getInstance().getPendingTargets().get(msgId);
            } else if (ChatManager.getInstance().adminRole != null) {
                dataModel.receiver = ChatManager.getInstance().adminRole.getOpenid();
            }
            dataModel.timestamp = TimeUtils.nowMillis();
            final Attachment attachment = new Attachment();

            Role currentRole = new Role();
            Role adminRole = new Role();
            ChatManager.getInstance().copyRole(currentRole, ChatManager.getInstance().currentRole);
            ChatManager.getInstance().copyRole(adminRole,  ChatManager.getInstance().adminRole);
            attachment.setSender(currentRole);
            attachment.setReceiver(adminRole);
            Role guestRole = ChatManager.getInstance().guestRole;
            // The guest role goes into the transfer slot, and every content field of the
            // attachment comes from the transfer model. The attachment type therefore decides the
            // placeholder chosen below.
            attachment.setTransfer(guestRole);
            attachment.setOrder(transferModel.attachment.getOrder());
            attachment.setCustomerService(transferModel.attachment.getCustomerService());
            attachment.setVoice(transferModel.attachment.getVoice());
            attachment.setImage(transferModel.attachment.getImage());
            attachment.setRedPacket(transferModel.attachment.getRedPacket());
            attachment.setRecord(transferModel.attachment.getRecord());
            attachment.setType(transferModel.attachment.getType());
            dataModel.attachment = attachment;




            // The placeholder is used only when the transfer model's content is empty. For
            // example, type 5 with empty content gives the type-5 label, while an unlisted type
            // gives an empty string.
            String content = "";
            switch (attachment.getType()) {
                case 4:
                    content = "[分享注单]";
                    break;
                case 5:
                    content = "[分享战绩]";
                    break;
                case 10:
                    content = "[计划推荐]";
                    break;
                default:
                    break;
            }
            dataModel.content = TextUtils.isEmpty(transferModel.content) ? content : transferModel.content;
            dataModel.type = transferModel.attachment.getType();

            PrivateClientDataModel clientModel = new PrivateClientDataModel();
            clientModel.event = "privateChat";
            // messageId and timestamp come from separate clock reads and may differ slightly.
            // msgId is the caller's id rather than a generated one, so it matches the key used for
            // the pending-target lookup above.
            clientModel.messageId = TimeUtils.nowMillis();
            clientModel.timestamp = TimeUtils.nowMillis();
            clientModel.data = dataModel;
            clientModel.msgId = msgId;
            clientModel.flag = 1;
            // Among the builders in this class, only this one sets msgState.
            clientModel.msgState = 1;
            return clientModel;
        } catch (Exception e) {
            LogFacade.logInfo("transferMessage--->msg:----->" + e.getMessage());
        }

        return null;
    }

    /**
     * Sends a message of the given event and type to the service role in chat chatId. If the
     * socket client is null, nothing is stored or sent. Otherwise the model is inserted first, and
     * its JSON goes to the socket only in the insert's success callback, so a failed insert means
     * the message is never sent.
     */
    public void sendEventMessage(String event, String chatId, String content, int type) {
        try {
            Attachment attachment = new Attachment();
            attachment.setType(type);
            attachment.setSender(ChatManager.getInstance().currentRole);
            attachment.setReceiver(ChatManager.getInstance().serviceRole);

            PrivateDataModel dataModel = new PrivateDataModel();
            dataModel.chatId = chatId;
            dataModel.sender = ChatManager.getInstance().currentRole.getOpenid();
            // A missing service role gives an empty receiver here, whereas the other builders
            // leave it null.
            dataModel.receiver = ChatManager.getInstance().serviceRole == null ? "" : ChatManager.getInstance().serviceRole.getOpenid();
            dataModel.content = content;
            dataModel.type = type;
            dataModel.timestamp = TimeUtils.nowMillis();
            dataModel.attachment = attachment;

            final PrivateClientDataModel clientModel = new PrivateClientDataModel();
            clientModel.event = event;
            clientModel.messageId = TimeUtils.nowMillis();
            clientModel.timestamp = TimeUtils.nowMillis();
            clientModel.data = dataModel;
            clientModel.msgId = HashUtils.generateId();
            clientModel.flag = 1;
            clientModel.showRedDot = 0;

            if (ChatSocketManager.getInstance().getSocketClient() != null) {
                DatabaseRepository.getInstance().insertMessage(clientModel, true, new DatabaseRepository.Callback2<PrivateClientDataModel>() {
                    @Override
                    public void onSuccess(PrivateClientDataModel obj) {
                        ChatSocketManager.getInstance().getSocketClient().send(JsonUtils.toJson(clientModel));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            LogFacade.logDebug("PrivateChatHelper-------->exception-:" + e.getMessage());
        }
    }


    /**
     * Sends a private red packet of type 11 with fixed placeholder content. The packet has one
     * share holding the whole amount, and keyword is stored as its rid. It follows the same
     * store-then-send path as sendEventMessage and likewise does nothing when there is no socket
     * client.
     */
    public void sendLuckyMoney(String chatId, String keyword, String blessing, int amount) {
        try {
            LuckyMoneyBean luckyMoneyBean = new LuckyMoneyBean();
            luckyMoneyBean.setMessage(blessing);
            luckyMoneyBean.setNumber(1);
            luckyMoneyBean.setTheme("私聊红包");
            luckyMoneyBean.setTotal(amount);
            luckyMoneyBean.setRid(keyword);

            Attachment attachment = new Attachment();
            attachment.setType(11);
            attachment.setSender(ChatManager.getInstance().currentRole);
            attachment.setReceiver(ChatManager.getInstance().serviceRole);
            attachment.setRedPacket(luckyMoneyBean);

            PrivateDataModel dataModel = new PrivateDataModel();
            dataModel.chatId = chatId;
            dataModel.sender = ChatManager.getInstance().currentRole.getOpenid();
            dataModel.receiver = ChatManager.getInstance().serviceRole == null ? null : ChatManager.getInstance().serviceRole.getOpenid();
            dataModel.content = "[红包消息]";
            dataModel.type = 11;
            dataModel.attachment = attachment;
            dataModel.timestamp = TimeUtils.nowMillis();

            final PrivateClientDataModel clientModel = new PrivateClientDataModel();
            clientModel.event = "privateChat";
            clientModel.messageId = TimeUtils.nowMillis();
            clientModel.timestamp = TimeUtils.nowMillis();
            clientModel.data = dataModel;
            clientModel.msgId = HashUtils.generateId();
            clientModel.flag = 1;
            clientModel.showRedDot = 0;

            if (ChatSocketManager.getInstance().getSocketClient() != null) {
                DatabaseRepository.getInstance().insertMessage(clientModel, true, new DatabaseRepository.Callback2<PrivateClientDataModel>() {
                    @Override
                    public void onSuccess(PrivateClientDataModel obj) {
                        ChatSocketManager.getInstance().getSocketClient().send(JsonUtils.toJson(clientModel));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            LogFacade.logDebug("PrivateChatHelper-------->exception-:" + e.getMessage());
        }
    }

    /**
     * Returns an image message whose content is the large image URL. It is neither stored nor
     * sent, so the caller handles both. Any exception, for example from a null image, is logged
     * and yields null.
     */
    public PrivateClientDataModel buildImageMessage(String event, String chatId, ImageBean image, int messageType) {
        try {
            Attachment attachment = new Attachment();
            attachment.setType(messageType);
            attachment.setSender(ChatManager.getInstance().currentRole);
            attachment.setReceiver(ChatManager.getInstance().serviceRole);
            attachment.setImage(image);

            PrivateDataModel dataModel = new PrivateDataModel();
            dataModel.chatId = chatId;
            dataModel.sender = ChatManager.getInstance().currentRole.getOpenid();
            dataModel.receiver = ChatManager.getInstance().serviceRole == null ? null : ChatManager.getInstance().serviceRole.getOpenid();
            dataModel.content = image.getBigUrl();
            dataModel.type = messageType;
            dataModel.timestamp = TimeUtils.nowMillis();
            dataModel.attachment = attachment;

            PrivateClientDataModel clientModel = new PrivateClientDataModel();
            clientModel.event = event;
            clientModel.messageId = TimeUtils.nowMillis();
            clientModel.timestamp = TimeUtils.nowMillis();
            clientModel.data = dataModel;
            clientModel.msgId = HashUtils.generateId();
            clientModel.flag = 1;
            clientModel.showRedDot = 0;

            return clientModel;
        } catch (Exception e) {
            LogFacade.logDebug("PrivateChatHelper-------->exception-:" + e.getMessage());
        }

        return null;
    }


    /**
     * Works like buildImageMessage but uses the voice URL as content. It also inserts the message
     * before returning it, though it does not send it. Null is returned after logging if anything
     * throws.
     */
    public PrivateClientDataModel buildVoiceMessage(String event, String chatId, VoiceBean voice, int messageType) {

        try {
            Attachment attachment = new Attachment();
            attachment.setType(messageType);
            attachment.setSender(ChatManager.getInstance().currentRole);
            attachment.setReceiver(ChatManager.getInstance().serviceRole);
            attachment.setVoice(voice);

            PrivateDataModel dataModel = new PrivateDataModel();
            dataModel.chatId = chatId;
            dataModel.sender = ChatManager.getInstance().currentRole.getOpenid();
            dataModel.receiver = ChatManager.getInstance().serviceRole == null ? null : ChatManager.getInstance().serviceRole.getOpenid();
            dataModel.content = voice.getUrl();
            dataModel.type = messageType;
            dataModel.timestamp = TimeUtils.nowMillis();
            dataModel.attachment = attachment;

            PrivateClientDataModel clientModel = new PrivateClientDataModel();
            clientModel.event = event;
            clientModel.messageId = TimeUtils.nowMillis();
            clientModel.timestamp = TimeUtils.nowMillis();
            clientModel.data = dataModel;
            clientModel.msgId = HashUtils.generateId();
            clientModel.flag = 1;
            clientModel.showRedDot = 0;

            // No callback is passed, so the caller is not told whether the insert succeeded.
            DatabaseRepository.getInstance().insertMessage(clientModel, true, null);

            return clientModel;
        } catch (Exception e) {
            LogFacade.logDebug("PrivateChatHelper-------->exception-:" + e.getMessage());
        }

        return null;
    }



}
