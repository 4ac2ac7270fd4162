/*
 * Drives the app's chat screens end to end under HostRunner. Each test logs an account in, opens
 * screens by clicking their views, launches every intent the app starts through Host.run with
 * started(), and polls with Host.until until the expected text appears. The far side of a chat is
 * a Peer. It logs in over HTTP to the StubServer, opens its own WebSocket and queues the JSON
 * frames it receives, so a test can await one event with next and answer with send. setUp resets
 * process-wide singletons before each test, and closePeers closes the socket of every peer
 * recorded in peers afterwards.
 */
package com.ixnetro.lot.component.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.example.chatinput.more.MoreAction;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.lot.R;
import com.ixnetro.lot.db.DatabaseRepository;
import com.ixnetro.lot.start.Host;
import com.ixnetro.lot.start.HostRunner;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.stubserver.StubServer;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Private chat with a planner, switching chat identity, the winners ranking, customer service and
 * push clicks, entered from the app's own screens against the stand-in server; the
 * other side of each chat is an account of the stand-in with its own WebSocket.
 */
@RunWith(HostRunner.class)
public class PrivateChatTest {

    /**
     * One client serves every Peer HTTP call and WebSocket; being static, it outlives a single
     * test.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Each peer made through peer() is recorded here, so closePeers closes its socket even when
     * the test fails midway.
     */
    private final List<Peer> peers = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The test application builds every intent, and shadowOf(app) reads back the activities it
        // starts.
        app = Host.ready();
        // As in a new process: no account, socket, chat store or screen left by an earlier test.
        AccountProvider.getInstance().clear();
        ChatSocketManager.getInstance().clearChatState();
        ReflectionHelpers.setField(DatabaseRepository.getInstance(), "database", null);
        // With defaultInstance null, EventBus.getDefault() builds a new bus, so subscribers left
        // registered by earlier tests' screens receive no events here.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @After
    public void closePeers() {
        for (Peer peer : peers) {
            // Status 1000 is the WebSocket normal-closure code; no reason text is sent.
            peer.socket.close(1000, null);
        }
    }

    @Test
    public void memberChatsWithAPlannerAndFindsTheConversationInTheList() throws Exception {
        // The planner is connected, with its init frame read, before the member logs in, so
        // nothing the member sends reaches a closed socket.
        Peer planner = peer("planner01");
        Activity hall = hall(main(register()));
        TabLayout tabs = hall.findViewById(R.id.tab_layout);
        // Tab 1 holds the planner pager; the wait below passes once its list shows the planner's
        // nickname.
        tabs.getTabAt(1).select();
        Host.until(() -> Host.texts(hall.findViewById(R.id.vp_planner)).contains("金牌计划员"));
        ((View) hall.findViewById(R.id.tv_planner_nick).getParent()).performClick();
        PrivateChatActivity chat = (PrivateChatActivity) Host.run(app, started());
        // Opened from the planner list the screen has no chat id until the server names the chat.
        Host.until(() -> chat.targetId != null);
        send(chat, "你好");
        send(chat, "在吗");
        // next drops frames of other events and stops at the first match, so the two reads return
        // the messages in the order they were sent.
        JsonObject first = planner.next("privateChat");
        JsonObject second = planner.next("privateChat");
        assertEquals("你好", first.get("content").getAsString());
        assertEquals(1, first.get("type").getAsInt());
        assertEquals("在吗", second.get("content").getAsString());
        assertEquals(1, second.get("type").getAsInt());
        // reply copies chatId and swaps the sender in as receiver, so both answers land in the
        // chat the member opened.
        planner.send("privateChat", reply(first, "你好，我是计划员"));
        planner.send("privateChat", reply(first, "今天推荐定位胆"));
        List<String> conversation = Arrays.asList("你好", "在吗", "你好，我是计划员", "今天推荐定位胆");
        Host.until(() -> Host.texts(chat.findViewById(R.id.rcv_private_chat)).containsAll(conversation));

        chat.onBackPressed();
        // Tab 3 is the conversation list, which must now name the planner and show the last
        // message received.
        tabs.getTabAt(3).select();
        Host.until(() -> Host.texts(hall.findViewById(R.id.rcv_chats)).containsAll(Arrays.asList("金牌计划员", "今天推荐定位胆")));
        // findViewById returns the first rl_content in the hall, the row of the one conversation
        // this fresh account has.
        hall.findViewById(R.id.rl_content).performClick();
        PrivateChatActivity again = (PrivateChatActivity) Host.run(app, started());
        // Reopened from the list, the screen starts with the chat id the server assigned in the
        // first message.
        assertEquals(first.get("chatId").getAsString(), again.targetId);
        Host.until(() -> Host.texts(again.findViewById(R.id.rcv_private_chat)).containsAll(conversation));
    }

    @Test
    public void staffSwitchesToItsServiceIdentity() throws Exception {
        // staff01 is an existing internal account, so it logs in without registering.
        Activity main = main("staff01");
        Activity hall = hall(main);
        GridView more = hall.findViewById(R.id.chatinput_more_panel);
        // The chat room's more panel ends with the identity switch for internal accounts.
        Host.until(() -> more.getAdapter().getCount() > 0 && "切换身份".equals(
                ((MoreAction) more.getAdapter().getItem(more.getAdapter().getCount() - 1)).getTitle()));
        hall.findViewById(R.id.chatinput_more).performClick();
        // at is the index of the switch entry. setSelection scrolls it into view, and the child
        // index subtracts the first visible position: with 10 entries at is 9, and if position 4
        // is first on screen the entry is child 5.
        int at = more.getAdapter().getCount() - 1;
        more.setSelection(at);
        Host.until(() -> more.getLastVisiblePosition() == at);
        more.performItemClick(more.getChildAt(at - more.getFirstVisiblePosition()), at, at);
        Activity identities = Host.run(app, started());
        assertTrue(Host.screenTexts(identities).contains("确定"));
        RecyclerView rows = identities.findViewById(R.id.rcv_identify);
        // Each identity row contributes its nickname and role text, in list order.
        assertEquals(Arrays.asList("staff01", "会员", "客服小美", "客服"), Host.texts(rows));
        // The checked box on row 0 marks the identity currently in use.
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.ckb_switch_use)).isChecked());

        // The identity in use is refused; the other one is switched to.
        identities.findViewById(R.id.tv_title_right_base).performClick();
        Host.until(() -> Host.screenTexts(identities).contains("当前账号的身份是会员,请选择另外一个身份进行切换"));
        List<View> windows = Host.windows(identities);
        // The newest window is the refusal dialog; confirming it closes the dialog before the
        // second row is chosen.
        windows.get(windows.size() - 1).findViewById(R.id.tv_confirm_ok).performClick();
        rows.getChildAt(1).findViewById(R.id.ckb_switch_use).performClick();
        // The bar lets one tap through per half second.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        identities.findViewById(R.id.tv_title_right_base).performClick();
        // The screen finishes only once the switch to the checked identity is accepted.
        Host.until(identities::isFinishing);
        Host.until(() -> ChatManager.getInstance().account != null && "客服小美".equals(ChatManager.getInstance().account.nickname));
        // The my page shows the role of the new identity.
        main.findViewById(R.id.rl_nav_own).performClick();
        Host.until(() -> Host.texts(main.findViewById(R.id.fg_container)).contains("客服"));
        Activity reopened = Host.run(app, new Intent(app, SwitchIdentityActivity.class));
        RecyclerView now = reopened.findViewById(R.id.rcv_identify);
        // The reopened list must have two rows with the second, the service identity, now checked.
        Host.until(() -> now.getChildCount() == 2);
        assertTrue(((CheckBox) now.getChildAt(1).findViewById(R.id.ckb_switch_use)).isChecked());
    }

    @Test
    public void winnersRankingOnTheExpertsTab() throws Exception {
        Activity hall = hall(main(register()));
        ((TabLayout) hall.findViewById(R.id.tab_layout)).getTabAt(2).select();
        View ranking = hall.findViewById(R.id.rcv_proficient);
        Host.until(() -> Host.texts(ranking).contains("金牌计划员"));
        List<String> shown = Host.texts(ranking);
        // Either yen rendering is accepted; the shown texts go into the failure message.
        assertTrue(shown.toString(), shown.contains("￥ 9900.00") || shown.contains("¥  9900.00"));
    }

    @Test
    public void memberAsksTheCustomerServiceFromHome() throws Exception {
        // The customer service account receives the member's requests over its socket.
        Peer service = peer("service");
        Activity main = main(register());
        main.findViewById(R.id.rl_home_os_con).performClick();
        Activity chat = Host.run(app, started());
        View messages = chat.findViewById(R.id.rcv_private_chat);
        Host.until(() -> Host.texts(messages).containsAll(Arrays.asList("充值问题", "提款问题", "其他问题")));
        ArrayList<View> scenes = new ArrayList<>();
        // findViewsWithText collects the views showing the scene name; tapping its parent picks
        // that scene.
        messages.findViewsWithText(scenes, "充值问题", View.FIND_VIEWS_WITH_TEXT);
        Host.tap((View) scenes.get(0).getParent());
        JsonObject opened = service.next("requestPrivateChatNotify");
        // Choosing the recharge option must send the scene "recharge" with the member's openid as
        // sender.
        assertEquals("recharge", opened.get("scene").getAsString());
        assertEquals(ChatManager.getInstance().account.openid, opened.getAsJsonObject("chatRoom").get("sender").getAsString());
        Host.until(() -> Host.texts(messages).contains("已选择咨询充值问题"));
        send(chat, "充值没到账");
        JsonObject asked = service.next("privateServiceChat");
        assertEquals("充值没到账", asked.get("content").getAsString());
        service.send("privateServiceChat", reply(asked, "请提供订单号"));
        Host.until(() -> Host.texts(messages).containsAll(Arrays.asList("充值没到账", "请提供订单号")));
    }

    @Test
    public void customerServiceOfAThirdPartyOpensItsPageOrAsksForQq() throws Exception {
        // The two server fields changed below are put back to ONLINE and an empty URL in the
        // finally block, so the setting does not outlast this test.
        StubServer server = Host.server();
        String member = register();
        Activity main = main(member);
        try {
            server.customerServiceType = "THIRDPARTY";
            // The app replaces {name} with the account name, as the assertion on the loaded URL
            // checks.
            server.customerServiceUrl = server.url() + "mobile/service.html?name={name}";
            main.findViewById(R.id.rl_home_os_con).performClick();
            Activity page = Host.run(app, started());
            assertEquals(MessageThirdActivity.class, page.getClass());
            WebView web = page.findViewById(R.id.wbv_message);
            assertEquals(server.url() + "mobile/service.html?name=" + member, shadowOf(web).getLastLoadedUrl());

            // A URL of a non-web scheme is not loaded in a page; the click ends in the toast
            // asking the user to install the app.
            server.customerServiceUrl = "mqq://im/chat?chat_type=wpa&uin=10000";
            main.findViewById(R.id.rl_home_os_con).performClick();
            Host.until(() -> "请先安装QQ！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.customerServiceType = "ONLINE";
            server.customerServiceUrl = "";
        }
    }

    @Test
    public void pushLinksOpenTheChatAndTheConversationList() throws Exception {
        Peer planner = peer("planner01");
        main(register());
        String member = ChatManager.getInstance().account.openid;
        JsonObject hello = new JsonObject();
        hello.addProperty("receiver", member);
        hello.addProperty("content", "开奖前来聊聊");
        hello.addProperty("type", 1);
        // The planner opens the chat by sending without a chatId; the server assigns one and
        // reports it in chatReceipt.
        planner.send("privateChat", hello);
        String chatId = planner.next("chatReceipt").get("chatId").getAsString();

        // The click handler the app installed on PushAgent, called directly as a notification tap
        // would.
        UmengNotificationClickHandler clicks = (UmengNotificationClickHandler) PushAgent.getInstance(app).getNotificationClickHandler();
        Activity chat;
        // As on a phone, the started screen is created before the socket the click restarts is
        // back: the socket's start waits on this lock until then.
        synchronized (ChatSocketManager.getInstance()) {
            // The link names the chat, both parties and bussType 0 as query parameters.
            clicks.handleMessage(app, push("金牌计划员", "lot://chat/privateChat?chatId=" + chatId + "&sender=" + member
                    + "&receiver=" + planner.openid + "&bussType=0"));
            chat = Host.launch(shadowOf(app).getNextStartedActivity()).get();
        }
        assertEquals(PrivateChatActivity.class, chat.getClass());
        Host.until(() -> Host.texts(chat.getWindow().getDecorView()).containsAll(Arrays.asList("金牌计划员", "开奖前来聊聊")));
        send(chat, "好的，聊聊");
        assertEquals("好的，聊聊", planner.next("privateChat").get("content").getAsString());

        // A link to the message list opens the hall on its conversations, which must include the
        // reply just sent.
        clicks.handleMessage(app, push("新消息", "lot://chat/chatMessageList"));
        Activity hall = Host.run(app, started());
        assertEquals(BuyHallActivity.class, hall.getClass());
        Host.until(() -> Host.texts(hall.findViewById(R.id.rcv_chats)).containsAll(Arrays.asList("金牌计划员", "好的，聊聊")));
    }

    private Peer peer(String account) throws Exception {
        Peer peer = new Peer(account);
        peers.add(peer);
        return peer;
    }

    /** Logs the app in and opens the main screen, which connects the chat socket. */
    private Activity main(String account) throws Exception {
        // Every account in these tests uses the password 123456, as register() sets it.
        Host.logIn(account, "123456");
        Activity main = Host.run(app, new Intent(app, MainActivity.class));
        // Returns only once ChatManager holds the account, so callers can read its openid at once.
        Host.until(() -> ChatManager.getInstance().account != null);
        return main;
    }

    /** The main screen's chat tab: the lottery hall on its chat page. */
    private Activity hall(Activity main) throws Exception {
        main.findViewById(R.id.rl_nav_med).performClick();
        return Host.run(app, started());
    }

    /** The next activity the app starts. */
    private Intent started() throws InterruptedException {
        // A one-element array lets the lambda store the intent; getNextStartedActivity removes
        // each intent it returns, so no start is seen twice.
        Intent[] next = new Intent[1];
        Host.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static UMessage push(String title, String url) throws Exception {
        JSONObject body = new JSONObject().put("title", title).put("text", title).put("url", url).put("after_open", "go_url");
        // A random msg_id keeps each push distinct.
        UMessage message = new UMessage(new JSONObject().put("msg_id", UUID.randomUUID().toString())
                .put("display_type", "notification").put("body", body));
        message.clickOrDismiss = true;
        return message;
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chatinput_edit)).setText(text);
        // Sending takes whatever is in the input field, so the text is set first.
        chat.findViewById(R.id.chatinput_send).performClick();
    }

    /** A text answering a received private message, in its chat. */
    private static JsonObject reply(JsonObject to, String content) {
        JsonObject data = new JsonObject();
        data.addProperty("chatId", to.get("chatId").getAsString());
        data.addProperty("receiver", to.get("sender").getAsString());
        data.addProperty("content", content);
        data.addProperty("type", 1);
        return data;
    }

    /** A fresh member account of the stand-in, registered as RegisterActivity2 does. */
    private static String register() throws Exception {
        // "m" plus the first 8 characters of a UUID, such as m1a2b3c4d, gives each test its own
        // member name.
        String account = "m" + UUID.randomUUID().toString().substring(0, 8);
        Peer.call("passport/register.do", Peer.session(), "{\"account\":\"" + account + "\",\"password\":\"123456\"}");
        return account;
    }

    /** The other side of a chat: an account of the stand-in logged in with its own WebSocket. */
    static final class Peer extends WebSocketListener {
        /**
         * Filled by OkHttp's reader thread and drained on the test thread; LinkedBlockingQueue is
         * thread-safe.
         */
        final BlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();
        final WebSocket socket;
        final String openid;

        Peer(String account) throws Exception {
            // Login, chat token and socket need one session id, in this order; the constructor
            // returns only after the init frame has given the peer's openid.
            String sid = session();
            call("passport/login.do", sid, "{\"username\":\"" + account + "\",\"password\":\"123456\"}");
            String token = call("chat_room/access_token.do", sid, null).get("data").getAsString();
            socket = HTTP.newWebSocket(new Request.Builder().url(Host.server().url().replace("http", "ws") + "websocket/" + token).build(), this);
            openid = next("init").getAsJsonObject("member").get("openid").getAsString();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Runs on OkHttp's thread, so it only parses and queues the frame.
            frames.add(new JsonParser().parse(text).getAsJsonObject());
        }

        /** The message of the next frame of this event; the app's main looper runs meanwhile. */
        JsonObject next(String event) throws InterruptedException {
            JsonObject[] found = new JsonObject[1];
            Host.until(() -> {
                // The loop ends at the first match, leaving later frames queued for the next call;
                // frames of other events are dropped.
                for (JsonObject frame; found[0] == null && (frame = frames.poll()) != null; ) {
                    if (event.equals(frame.get("event").getAsString())) {
                        found[0] = frame.getAsJsonObject("message");
                    }
                }
                return found[0] != null;
            });
            return found[0];
        }

        void send(String event, JsonObject data) {
            JsonObject frame = new JsonObject();
            frame.addProperty("event", event);
            frame.add("data", data);
            // A random msgId makes each frame unique.
            frame.addProperty("msgId", UUID.randomUUID().toString());
            socket.send(frame.toString());
        }

        static String session() throws Exception {
            return call("passport/distribute_sessionid.do", null, "{}").getAsJsonObject("data").get("sessionid").getAsString();
        }

        static JsonObject call(String path, String sid, String json) throws Exception {
            // The session id goes in the query string when one is given.
            Request.Builder request = new Request.Builder().url(Host.server().url() + path + (sid == null ? "" : "?sessionid=" + sid));
            if (json != null) {
                // Without a body the request stays a GET.
                request.post(RequestBody.create(MediaType.parse("application/json"), json));
            }
            // try-with-resources closes the response once the body is read.
            try (Response response = HTTP.newCall(request.build()).execute()) {
                JsonObject body = new JsonParser().parse(response.body().string()).getAsJsonObject();
                // A code other than 0 fails the test, with the whole body as its message.
                assertEquals(body.toString(), 0, body.get("code").getAsInt());
                return body;
            }
        }
    }
}
