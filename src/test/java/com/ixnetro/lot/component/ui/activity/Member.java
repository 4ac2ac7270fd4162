package com.ixnetro.lot.component.ui.activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixnetro.lot.start.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Another member of the stand-in's chat, on its own session and WebSocket, as a second phone would
 * be: it logs in over HTTP, joins rooms, sends frames and keeps every frame it receives.
 */
final class Member {

    private static final AtomicInteger NEXT = new AtomicInteger();
    private static final OkHttpClient HTTP = new OkHttpClient();

    final String base;
    final String account;
    final List<JsonObject> frames = new ArrayList<>();
    String nick;
    String openid;
    private String sid;
    private String token;
    private WebSocket socket;

    private Member(String base, String account) throws Exception {
        this.base = base;
        this.account = account;
        sid = call("/passport/distribute_sessionid.do").getAsJsonObject().get("sessionid").getAsString();
    }

    /** A new account, named nick and a number, or without a chat nickname when nick is null. */
    static Member register(String base, String nick) throws Exception {
        Member m = new Member(base, "cr" + System.currentTimeMillis() % 1000000 + NEXT.incrementAndGet());
        m.call("/passport/register.do", "account", m.account, "password", "123456");
        m.openid = m.chat("/room/identity").getAsJsonArray().get(0).getAsJsonObject().get("openid").getAsString();
        if (nick != null) {
            m.nick = nick + NEXT.incrementAndGet();
            m.call("/chat_room/update_nickname.do", "nickname", m.nick);
        }
        return m;
    }

    static Member logIn(String base, String account) throws Exception {
        Member m = new Member(base, account);
        m.call("/passport/login.do", "username", account, "password", "123456");
        m.openid = m.chat("/room/identity").getAsJsonArray().get(0).getAsJsonObject().get("openid").getAsString();
        return m;
    }

    /** Opens the chat socket and waits for its init frame, which names this member. */
    Member connect() throws Exception {
        socket = HTTP.newWebSocket(new Request.Builder().url(base.replace("http", "ws") + "websocket/" + token()).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket ws, String text) {
                        synchronized (frames) {
                            frames.add(new JsonParser().parse(text).getAsJsonObject());
                        }
                    }
                });
        JsonObject member = await("init", "").getAsJsonObject("message").getAsJsonObject("member");
        openid = member.get("openid").getAsString();
        nick = member.get("nickname").getAsString();
        return this;
    }

    Member join(String roomId) throws Exception {
        send("joinRoom", new JsonPrimitive(roomId));
        await("initRoom", roomId);
        return this;
    }

    /** A room message; to one member of the room only when to is given (attachment type 0). */
    void say(String roomId, String text, String... to) {
        JsonObject attachment = new JsonObject();
        attachment.addProperty("type", to.length > 0 ? 0 : 1);
        if (to.length > 0) {
            JsonObject receiver = new JsonObject();
            receiver.addProperty("openid", to[0]);
            attachment.add("receiver", receiver);
        }
        JsonObject data = new JsonObject();
        data.addProperty("chatRoomId", roomId);
        data.addProperty("content", text);
        data.addProperty("messageType", 1);
        data.add("attachment", attachment);
        send("dialogue", data);
    }

    void send(String event, JsonElement data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        frame.add("data", data);
        frame.addProperty("msgId", "t" + NEXT.incrementAndGet());
        socket.send(frame.toString());
    }

    /** The first frame of that event whose text holds the given part, the app running on while it waits. */
    JsonObject await(String event, String part) throws InterruptedException {
        try {
            Host.until(() -> find(event, part) != null);
        } catch (AssertionError e) {
            throw new AssertionError(account + " got no " + event + " with " + part + ": " + frames);
        }
        return find(event, part);
    }

    private JsonObject find(String event, String part) {
        synchronized (frames) {
            for (JsonObject f : frames) {
                if (f.get("event").getAsString().equals(event) && f.toString().contains(part)) {
                    return f;
                }
            }
            return null;
        }
    }

    /** A platform call with this member's session: the data of the answer; a non-zero code fails. */
    JsonElement call(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(base + path.substring(1)).post(body.build());
        if (sid != null) {
            request.header("sessionid", sid);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            JsonObject answer = new JsonParser().parse(response.body().string()).getAsJsonObject();
            if (answer.get("code").getAsInt() != 0) {
                throw new AssertionError(path + ": " + answer);
            }
            return answer.get("data");
        }
    }

    /** A message-host call, with the chat access token in the path as the app sends it. */
    JsonElement chat(String path, String... form) throws Exception {
        return call(path + "/" + token(), form);
    }

    double balance() throws Exception {
        return call("/passport/check_status.do").getAsJsonObject().get("balance").getAsDouble();
    }

    private String token() throws Exception {
        if (token == null) {
            token = call("/chat_room/access_token.do").getAsString();
        }
        return token;
    }

    void close() {
        if (socket != null) {
            socket.close(1000, null);
        }
    }
}
