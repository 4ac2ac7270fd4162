/*
 * Builds outgoing chat payloads and parses incoming server JSON into display beans. Each builder
 * fills a DataBean with text and a chat room id, attaches an Attachment carrying a numeric type
 * and the sender, and wraps it in a ClientMessageInfoBean with event "dialogue" and a new id from
 * HashUtils.generateId(). Only buildTextMessage serializes its result itself. Each parser reads
 * timestamp, messageId and the nested "message" object and sets a fixed placeholder as the
 * content. It catches errors and returns a partly filled bean instead of throwing.
 */
package com.ixnetro.lot.util;

import com.ixnetro.base.utils.HashUtils;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.lot.entity.Attachment;
import com.ixnetro.lot.entity.ClientMessageInfoBean;
import com.ixnetro.lot.entity.DataBean;
import com.ixnetro.lot.entity.ImageBean;
import com.ixnetro.lot.entity.LuckyMoneyBean;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.ServerMessageInfoBean;
import com.ixnetro.lot.entity.TodayScoreRecord;
import com.ixnetro.lot.entity.VoiceBean;
import com.ixnetro.lot.model.ChatOrderModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageFactory {

    /**
     * Text messages use 1 both as the message type and as the attachment type, and they are
     * returned already serialized to JSON.
     */
    public static String buildTextMessage(String message, String roomId, Role sender) {
        ClientMessageInfoBean info = new ClientMessageInfoBean();
        info.setEvent("dialogue");
        DataBean data = new DataBean();
        data.setChatRoomId(roomId);
        data.setContent(message);
        data.setMessageType(1);
        Attachment att = new Attachment();
        att.setType(1);
        att.setSender(sender);
        data.setAttachment(att);
        info.setData(data);
        info.setMsgId(HashUtils.generateId());
        return JsonUtils.toJson(info);
    }

    /**
     * The event name comes from the caller rather than from the JSON. The nested message needs
     * sender, redPacket and type. A missing key throws JSONException, which leaves the bean with
     * only the fields set before the failure, for example timestamp and messageId but no message.
     */
    public static ServerMessageInfoBean parseRedPacket(JSONObject obj, String event) {
        ServerMessageInfoBean receivedRedInfo = new ServerMessageInfoBean();
        try {
            long timeStamp = obj.getLong("timestamp");
            long messageId = obj.getLong("messageId");
            receivedRedInfo.setTimestamp(timeStamp);
            receivedRedInfo.setMessageId(messageId);
            receivedRedInfo.setEvent(event);
            JSONObject messageObj = obj.getJSONObject("message");
            Role sender = JsonUtils.fromJson(messageObj.getJSONObject("sender").toString(), Role.class);
            LuckyMoneyBean luckyMoneyBean = JsonUtils.fromJson(messageObj.getJSONObject("redPacket").toString(),
                    LuckyMoneyBean.class);
            DataBean m = new DataBean();
            m.setContent("[红包消息]");
            Attachment attachment = new Attachment();
            attachment.setType(messageObj.getInt("type"));
            attachment.setSender(sender);
            attachment.setRedPacket(luckyMoneyBean);
            m.setAttachment(attachment);
            receivedRedInfo.setMessage(m);
        } catch (JSONException e) {
            e.printStackTrace();
            LogFacade.logDebug("msg:-->红包转换错误");
        }
        return receivedRedInfo;
    }

    /**
     * The message object is read before anything is set, so a missing "message" returns a bean
     * with no fields filled. The event is fixed at "todayScore" and the attachment type at 5;
     * sender and record are optional.
     */
    public static ServerMessageInfoBean parseTodayScore(JSONObject object) {
        ServerMessageInfoBean info = new ServerMessageInfoBean();
        try {
            JSONObject msg = object.getJSONObject("message");
            long timestamp = object.getLong("timestamp");
            long messageId = object.getLong("messageId");
            info.setEvent("todayScore");
            info.setMessageId(messageId);
            info.setTimestamp(timestamp);
            DataBean data = new DataBean();
            data.setContent("[分享战绩]");
            Attachment att = new Attachment();
            att.setType(5);
            data.setAttachment(att);
            if (msg.has("sender")) {
                att.setSender(JsonUtils.fromJson(msg.getJSONObject("sender").toString(), Role.class));
            }
            if (msg.has("record")) {
                // record is read with getString, so the server must send it as a JSON string
                // holding the record, unlike sender, which is a nested object.
                att.setRecord(JsonUtils.fromJson(msg.getString("record"), TodayScoreRecord.class));
            }
            info.setMessage(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The room id comes from ChatManager's current room, not from a parameter. The attachment type
     * is 0 with a single receiver, and no message type is set.
     */
    public static ClientMessageInfoBean buildPrivateMessage(String content, Role receiver, Role Sender) {
        DataBean dataBean = new DataBean();
        dataBean.setContent(content);
        dataBean.setChatRoomId(ChatManager.getInstance().currentRoomId);
        Attachment att = new Attachment();
        dataBean.setAttachment(att);
        att.setType(0);
        att.setSender(Sender);
        att.setReceiver(receiver);
        ClientMessageInfoBean info = new ClientMessageInfoBean();
        info.setData(dataBean);
        info.setEvent("dialogue");
        info.setMsgId(HashUtils.generateId());
        return info;
    }

    /**
     * Works like buildPrivateMessage but uses attachment type 12 and a list of receivers.
     */
    public static ClientMessageInfoBean buildGroupMessage(String content, List<Role> receivers, Role sender) {
        DataBean dataBean = new DataBean();
        dataBean.setContent(content);
        dataBean.setChatRoomId(ChatManager.getInstance().currentRoomId);
        Attachment att = new Attachment();
        dataBean.setAttachment(att);
        att.setType(12);
        att.setSender(sender);
        att.setReceiverList(receivers);
        ClientMessageInfoBean info = new ClientMessageInfoBean();
        info.setData(dataBean);
        info.setEvent("dialogue");
        info.setMsgId(HashUtils.generateId());
        return info;
    }

    /**
     * prefix becomes the chat room id, and image messages use 3 for both the message type and the
     * attachment type.
     */
    public static ClientMessageInfoBean buildImageMessage(ImageBean image, String prefix, Role sender) {
        ClientMessageInfoBean messageInfoBean = new ClientMessageInfoBean();
        DataBean m = new DataBean();
        m.setMessageType(3);
        m.setChatRoomId(prefix);
        m.setContent("[图片消息]");
        Attachment attachment = new Attachment();
        attachment.setType(3);
        attachment.setSender(sender);
        attachment.setImage(image);
        messageInfoBean.setEvent("dialogue");
        m.setAttachment(attachment);
        messageInfoBean.setData(m);
        messageInfoBean.setMsgId(HashUtils.generateId());
        return messageInfoBean;
    }

    public static ClientMessageInfoBean buildVoiceMessage(String voicePath, String prefix, Role sender) {
        ClientMessageInfoBean messageInfoBean = new ClientMessageInfoBean();
        DataBean m = new DataBean();
        m.setMessageType(2);
        m.setChatRoomId(prefix);
        m.setContent("[声音消息]");
        Attachment attachment = new Attachment();
        attachment.setType(2);
        attachment.setSender(sender);
        // voicePath is parsed as JSON into a VoiceBean, so it must hold the voice object's JSON
        // text, not a file path.
        attachment.setVoice(JsonUtils.fromJson(voicePath, VoiceBean.class));
        m.setAttachment(attachment);
        messageInfoBean.setEvent("dialogue");
        messageInfoBean.setData(m);
        messageInfoBean.setMsgId(HashUtils.generateId());
        return messageInfoBean;
    }

    /**
     * The event comes from the JSON itself, and the attachment type comes from message.type. Any
     * Exception is caught here, not only JSONException, and its message is logged.
     */
    public static ServerMessageInfoBean parseOrderShareMessage(JSONObject obj) {
        ServerMessageInfoBean orderShareInfo = new ServerMessageInfoBean();
        try {
            JSONObject msg = obj.getJSONObject("message");
            long timestamp = obj.getLong("timestamp");
            long messageId = obj.getLong("messageId");
            String event = obj.getString("event");
            orderShareInfo.setEvent(event);
            orderShareInfo.setMessageId(messageId);
            orderShareInfo.setTimestamp(timestamp);
            DataBean data = new DataBean();
            orderShareInfo.setMessage(data);
            data.setContent("[分享注单]");
            Attachment att = new Attachment();
            att.setType(msg.getInt("type"));
            data.setAttachment(att);
            // sender and order are each optional; when present, each is a nested object converted
            // through JsonUtils.
            if (msg.has("sender")) {
                String sender = msg.getJSONObject("sender").toString();
                Role role = JsonUtils.fromJson(sender, Role.class);
                att.setSender(role);
            }
            if (msg.has("order")) {
                String order = msg.getJSONObject("order").toString();
                ChatOrderModel orderModel = JsonUtils.fromJson(order, ChatOrderModel.class);
                att.setOrder(orderModel);
            }
            orderShareInfo.setMessage(data);
        } catch (Exception e) {
            e.printStackTrace();
            LogFacade.logDebug("msg:--->" + e.getMessage());
        }
        return orderShareInfo;
    }

}
