/*
 * Robolectric tests of the chat rooms, entered as the chat tab enters them: BuyHallActivity opened
 * on its chat page, in the hall room. The app's user acts through the screens, while other members
 * act through their own connections; assertions wait for the events or HTTP answers those members
 * receive. Each test collects the members and screens it creates in `members` and `screens`, and
 * `tearDown` closes the members and destroys the screens newest first. The test runs under
 * HostRunner on a fixed 360×640 dp xhdpi screen, so the rows it looks up are laid out.
 */
package com.ixnetro.lot.component.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.chatinput.more.MoreAction;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.home.ChatMediaFragment;
import com.ixnetro.lot.component.ui.home.ChatRoomFragment;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.start.Host;
import com.ixnetro.lot.start.HostRunner;
import com.ixnetro.lot.util.ChatSocketManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat rooms, entered as the chat tab enters them (the betting hall on its chat page), against
 * the stand-in; the other members are on their own sockets.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatRoomTest {

    /**
     * These are the server's room ids: the betting hall, the public group and the private group.
     */
    private static final String HALL = "1001", GROUP = "1002", PRIVATE_GROUP = "1003";

    private final List<Member> members = new ArrayList<>();
    /**
     * Screens opened through `open` are added here so that `tearDown` can destroy them.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private Application app;
    private String base;
    /**
     * `hall`, `media` and `room` are set by `enter`, and the helpers that read the room rely on
     * them.
     */
    private Activity hall;
    private ChatMediaFragment media;
    private ChatRoomFragment room;

    @Before
    public void setUp() throws Exception {
        app = Host.ready();
        base = Host.server().url();
        // The flag is set before any screen opens, so the screens that read it see it as on.
        SpUtils.putBoolean("key_show_chat_room", true);
        // ChatSocketManager is shared across tests, so its chat state is cleared on both sides of
        // each test.
        ChatSocketManager.getInstance().clearChatState();
    }

    /** Every screen is closed, so none of them still acts on the app's events in the next test. */
    @After
    public void tearDown() {
        // Members are closed before the screens are torn down.
        members.forEach(Member::close);
        for (int i = screens.size() - 1; i >= 0; i--) {
            // Screens are destroyed newest first, the reverse of the order they were opened.
            screens.get(i).pause().stop().destroy();
        }
        // Idling runs the work that teardown posted before the socket state is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        ChatSocketManager.getInstance().clearChatState();
    }

    @Test
    public void chatInTheBettingHall() throws Exception {
        // An unconnected member only provides a fresh account, and the app logs in with it.
        enter(member("甲", false).account);
        Member other = member("乙", true).join(HALL);
        other.say(HALL, "大家好");
        shows("大家好");

        send("你好");
        // `await` blocks until the other member receives an event of that type that contains the
        // text.
        other.await("dialogue", "你好");
        send("   ");
        // Whitespace-only input is refused locally with a toast.
        assertEquals("请输入发送内容！", ShadowToast.getTextOfLatestToast());
        room.getView().findViewById(R.id.chatinput_emoji).performClick();
        AdapterView<?> emojis = room.getView().findViewById(R.id.chatinput_emoji_panel);
        emojis.performItemClick(null, 0, 0);
        // The emoji is read back from the input, so the test needs no emoji code of its own.
        String emoji = text(R.id.chatinput_edit);
        // A second tap on the emoji button closes the panel before sending.
        room.getView().findViewById(R.id.chatinput_emoji).performClick();
        room.getView().findViewById(R.id.chatinput_send).performClick();
        other.await("dialogue", emoji);
        shows("你好");
        shows(emoji);

        File picture = new File(app.getCacheDir(), "picked.png");
        // An 80×60 PNG is written to the cache directory for the picker result to point at.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", picture);
        more("图片");
        Intent pick = shadowOf(hall).getNextStartedActivityForResult().intent;
        // The picker was started for a result, so the picked file's URI is handed back to the hall
        // by hand.
        shadowOf(hall).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        JsonObject image = other.await("dialogue", "bigUrl").getAsJsonObject("message").getAsJsonObject("attachment").getAsJsonObject("image");
        assertTrue(image.get("bigUrl").getAsString().startsWith(base.substring(0, base.length() - 1) + "/files/"));
        // The width sent with the image is the 80 pixels of the picked picture.
        assertEquals(80, image.get("bigWidth").getAsInt());
    }

    @Test
    public void joinAnotherRoomFromTheRoomList() throws Exception {
        Member me = member("丙", false);
        enter(me.account);
        Member other = member("丁", true).join(GROUP);
        Activity group = openRoom("公开群");
        View list = media.getCurrentFragment().getView().findViewById(R.id.rcv_groups);
        // The room list shows the private group but not the betting hall.
        assertTrue(Host.texts(list).contains("私密群") && !Host.texts(list).contains("彩票大厅"));
        assertTrue(Host.screenTexts(group).contains("公开群"));
        // Entering the group notifies the member already in it with the newcomer's nickname.
        other.await("joinRoomNotify", me.nick);
        other.say(GROUP, "欢迎新朋友");
        Host.until(() -> Host.screenTexts(group).contains("欢迎新朋友"));
        // The server's online list for the group includes the app user's openid.
        assertTrue(other.chat("/room/online", "roomId", GROUP).toString().contains(me.openid));
    }

    @Test
    public void privateGroupSettings() throws Exception {
        Member me = member("戊", false);
        enter(me.account);
        Activity group = openRoom("私密群");
        group.findViewById(R.id.fl_title_right_base).performClick();
        // Settings was started for a result, and the intent recorded by the shadow is launched as
        // a tracked screen.
        Activity settings = open(shadowOf(group).getNextStartedActivityForResult().intent);
        assertTrue(Host.screenTexts(settings).containsAll(List.of("私密群", me.nick)));

        View quiet = settings.findViewById(R.id.switch_no_disturb);
        // A touch-down is dispatched before the click, so the switch gets a touch before it
        // toggles.
        touch(quiet);
        quiet.performClick();
        Host.until(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        for (JsonElement listed : me.chat("/room/list").getAsJsonArray()) {
            if (listed.getAsJsonObject().get("roomId").getAsString().equals(PRIVATE_GROUP)) {
                // After the toggle, the server's room list reports `pushSwitch` 0 for the private
                // group.
                assertEquals(0, listed.getAsJsonObject().get("pushSwitch").getAsInt());
            }
        }

        ((View) settings.findViewById(R.id.tv_nickname).getParent()).performClick();
        // The tap goes to the parent of `tv_nickname`, and the editor it opens is again started
        // for a result.
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity editor = open(edit);
        // `nanoTime` modulo 10 000 adds up to four digits, so the nickname changes from run to
        // run.
        String nick = "nk" + System.nanoTime() % 10000;
        ((EditText) editor.findViewById(R.id.et_user_info)).setText(nick);
        editor.findViewById(R.id.btn_confirm).performClick();
        Host.until(editor::isFinishing);
        // After the editor finishes, the result is handed back by hand, and settings then shows
        // the new nickname.
        shadowOf(settings).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(Host.screenTexts(settings).contains(nick));
        assertTrue(me.chat("/room/identity").toString().contains("\"nickname\":\"" + nick + "\""));
    }

    @Test
    public void aNewMemberNamesItselfOnItsFirstMessage() throws Exception {
        // A member registered with a null nickname has none yet, so its first message asks for
        // one.
        Member me = member(null, false);
        enter(me.account);
        Member other = member("己", true).join(HALL);
        send("第一句话");
        nickname("a b");
        // The nickname with a space is refused locally, before any request is made.
        assertEquals("请输入正确的昵称", ShadowToast.getTextOfLatestToast());
        nickname(other.nick);
        // A nickname already held by another member is refused by the server, so the test polls
        // for the toast.
        Host.until(() -> "昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
        // The message is sent again after each failed attempt, and a nickname dialog is waiting
        // for the next attempt.
        send("第一句话");
        String nick = "新人" + System.nanoTime() % 10000;
        nickname(nick);
        Host.until(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
        send("第一句话");
        // Once a nickname is set, the message goes out and carries the new nickname.
        assertTrue(other.await("dialogue", "第一句话").toString().contains(nick));
        assertTrue(me.chat("/room/identity").toString().contains("\"nickname\":\"" + nick + "\""));
    }

    @Test
    public void mentionAMemberAndSeeMentionsOfMe() throws Exception {
        Member me = member("庚", false);
        enter(me.account);
        Member other = member("辛", true).join(HALL);
        room.getView().findViewById(R.id.chatinput_mention).performClick();
        Intent choose = shadowOf(hall).getNextStartedActivityForResult().intent;
        Activity chooser = open(choose);
        View list = chooser.findViewById(R.id.rcv_chat_online);
        Host.until(() -> Host.texts(list).contains(other.nick));
        click(list, other.nick);
        // The chooser's result is handed back to the hall by hand, which puts the mention into the
        // input.
        shadowOf(hall).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        EditText input = room.getView().findViewById(R.id.chatinput_edit);
        // The text is appended rather than set, so the inserted mention stays in front of it.
        input.getText().append("看这里");
        room.getView().findViewById(R.id.chatinput_send).performClick();
        JsonObject mention = other.await("dialogue", "看这里").getAsJsonObject("message");
        assertEquals("@" + other.nick + " 看这里", mention.get("content").getAsString());
        // The mention also carries the receiver's openid in its attachment.
        assertEquals(other.openid, mention.getAsJsonObject("attachment").getAsJsonObject("receiver").get("openid").getAsString());

        // The third argument names the member being mentioned, so this message counts as a mention
        // of the app user.
        other.say(HALL, "@" + me.nick + " 收到", me.openid);
        Host.until(() -> "1".equals(text(R.id.tv_mention_count)) && room.getView().findViewById(R.id.fl_mention_notify).isShown());
        room.getView().findViewById(R.id.fl_mention_notify).performClick();
        // Tapping the notice opens the mention list, whose title gives the count.
        Host.until(() -> Host.screenTexts(hall).containsAll(List.of("消息列表(1条)", "@" + me.nick + " 收到")));
    }

    @Test
    public void sendARedPacket() throws Exception {
        // `chat01` is logged in separately so that its balance can be read before and after the
        // red packet.
        Member vip = Member.logIn(base, "chat01");
        double balance = vip.balance();
        enter("chat01");
        Member other = member("壬", true).join(HALL);
        redPacket("99999", "1", "");
        // A total above the balance is refused by the server, so the test polls for the toast.
        Host.until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        redPacket("10", "", "");
        // An empty count is refused locally, so the toast is already there.
        assertEquals("红包个数不能为空", ShadowToast.getTextOfLatestToast());
        redPacket("10", "2", "好运连连");
        other.await("commonRedPacket", "好运连连");
        shows("发了一个普通红包", "好运连连");
        // Only the successful packet of 10 comes off the balance.
        assertEquals(balance - 10, vip.balance(), 0.001);
    }

    @Test
    public void grabAnotherMembersRedPacketAndSeeWhoGotIt() throws Exception {
        Member me = member("癸", false);
        enter(me.account);
        // The sender joins the hall on its own connection and is added to `members` so that it is
        // closed.
        Member vip = Member.logIn(base, "chat01").connect().join(HALL);
        members.add(vip);
        // The packet is sent through the HTTP call, 6 in total split into 2.
        vip.call("/chat_room/red_packet.do", "roomId", HALL, "total", "6", "number", "2", "message", "抢到就是赚到", "type", "commonRedPacket");
        shows("抢到就是赚到").findViewById(R.id.tv_graprep).performClick();
        // The packet's dialog shows the grab button first and then the result, so the test waits
        // for each view in turn.
        Host.until(() -> dialogView(R.id.imv_rep_grap) != null);
        dialogView(R.id.imv_rep_grap).performClick();
        Host.until(() -> dialogView(R.id.tv_rep_fbonus) != null);
        // The new member's whole balance is taken as the grabbed amount, so it must start at zero.
        double got = me.balance();
        assertTrue(got > 0);
        String amount = new DecimalFormat("0.00").format(got);
        // The dialog shows the amount to two decimals followed by ￥; for example 2.5 shows as
        // `2.50￥`.
        assertEquals(amount + "￥", ((TextView) dialogView(R.id.tv_rep_fbonus)).getText().toString());
        shows(me.nick + "领取了" + vip.nick + "的红包");

        dialogView(R.id.tv_rep_fdetail).performClick();
        Activity detail = open(shadowOf(app).getNextStartedActivity());
        // The detail screen lists the sender, the message, the 6.00 total, and who grabbed how
        // much.
        Host.until(() -> Host.screenTexts(detail).containsAll(List.of(vip.nick, "抢到就是赚到", "发 ¥6.00", me.nick, "¥" + amount)));
    }

    @Test
    public void seeWhoIsOnlineFollowAMemberAndChatWithTheService() throws Exception {
        Member me = member("子", false);
        enter(me.account);
        Member demo = Member.logIn(base, "demo01").connect().join(HALL);
        Member service = Member.logIn(base, "service").connect().join(HALL);
        members.add(demo);
        members.add(service);
        room.getView().findViewById(R.id.rl_online_info).performClick();
        Activity online = open(shadowOf(app).getNextStartedActivity());
        View list = online.findViewById(R.id.rcv_chat_online);
        // The service account appears in the online list under the label 在线客服.
        Host.until(() -> Host.texts(list).containsAll(List.of(me.nick, "demo01", "在线客服")));

        click(list, "demo01");
        Host.until(() -> dialogView(R.id.tv_follow) != null && dialogView(R.id.tv_follow).isShown());
        dialogView(R.id.tv_follow).performClick();
        Host.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The follow is checked on the server through the app user's follow list.
        assertTrue(me.chat("/relation/follow_list").toString().contains(demo.openid));

        click(list, "在线客服");
        Host.until(() -> dialogView(R.id.tv_chat_private) != null && dialogView(R.id.tv_chat_private).isShown());
        dialogView(R.id.tv_chat_private).performClick();
        Host.until(() -> {
            // `peek` leaves the intent in place while the test polls, whereas `getNext` would
            // consume it.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(PrivateChatClient2ServiceActivity.class.getName());
        });
    }

    @Test
    public void moderateTheRoom() throws Exception {
        Member x = member("丑", true).join(HALL);
        // The app logs in as `service`, the account whose member dialog offers mute and kick in
        // this test.
        enter("service");
        x.say(HALL, "广告广告");
        shows(x.nick, "广告广告").findViewById(R.id.civ_chat_avatar).performClick();
        Host.until(() -> dialogView(R.id.tv_chat_prohibit) != null && dialogView(R.id.tv_chat_prohibit).isShown());
        dialogView(R.id.tv_chat_prohibit).performClick();
        // The muted member receives `memberShutup` for the hall.
        x.await("memberShutup", HALL);
        shows("您关注的" + x.nick + "禁言了了房间");
        more("禁言列表");
        // `release` opens the mute list that `more` just started and releases the member from it.
        release(x);
        Host.until(() -> "成功解禁".equals(ShadowToast.getTextOfLatestToast()));
        x.await("memberReleaseShutup", HALL);

        shows(x.nick, "广告广告").findViewById(R.id.civ_chat_avatar).performClick();
        Host.until(() -> dialogView(R.id.tv_chat_knock) != null && dialogView(R.id.tv_chat_knock).isShown());
        dialogView(R.id.tv_chat_knock).performClick();
        // After a kick, the member is removed from the room; release then takes it off the
        // blacklist.
        x.await("removeFromRoomNotify", HALL);
        more("黑名单");
        release(x);
        Host.until(() -> "成功从黑名单中移除".equals(ShadowToast.getTextOfLatestToast()));
        x.await("releaseFromRoomNotify", HALL);

        // The member has to join the hall again after the kick before it shares its score.
        x.join(HALL).call("/chat_room/today_score.do", "roomId", HALL, "type", "今日");
        shows(x.nick, "分享了今日战绩").findViewById(R.id.textView_to_follow).performClick();
        dialogView(R.id.ll_deletemsg).performClick();
        x.await("deleteMessage", HALL);
        View list = room.getView().findViewById(R.id.chat_list);
        // After the delete, the test polls until no row shows the member's score card.
        Host.until(() -> rowOf(list, x.nick, "分享了今日战绩") == null);
        // The hall's records on the server no longer hold a `todayScore` sent by that member.
        assertTrue(!x.chat("/room/records", "roomId", HALL).toString().contains("\"todayScore\",\"sender\":{\"openid\":\"" + x.openid));
    }

    @Test
    public void manageFriendsAndFollows() throws Exception {
        Member friend = member("寅", true).join(HALL);
        // The friend follows `service` first; after the app's follow below, the friend appears on
        // both the follow list and the friend list.
        friend.chat("/relation/follow", "openid", "service");
        enter("service");
        friend.say(HALL, "加个好友");
        shows("加个好友").findViewById(R.id.civ_chat_avatar).performClick();
        Host.until(() -> dialogView(R.id.tv_follow) != null && dialogView(R.id.tv_follow).isShown());
        dialogView(R.id.tv_follow).performClick();
        Host.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));

        more("关注列表");
        Activity follows = open(shadowOf(app).getNextStartedActivity());
        Host.until(() -> Host.screenTexts(follows).containsAll(List.of("关注列表", friend.nick)));
        more("好友列表");
        Activity friends = open(shadowOf(app).getNextStartedActivity());
        View rows = friends.findViewById(R.id.rcv_chat_prohibit);
        Host.until(() -> Host.texts(rows).contains(friend.nick));
        // On a friend row, the release button opens the remark editor for a result.
        row(rows, friend.nick).findViewById(R.id.btn_common_release).performClick();
        Intent remark = shadowOf(friends).getNextStartedActivityForResult().intent;
        Activity editor = open(remark);
        ((EditText) editor.findViewById(R.id.et_user_info)).setText("老朋友");
        editor.findViewById(R.id.btn_confirm).performClick();
        Host.until(editor::isFinishing);
        shadowOf(friends).receiveResult(remark, Activity.RESULT_OK, null);
        // The row then shows the remark in brackets after the nickname.
        Host.until(() -> Host.texts(rows).contains(friend.nick + "(老朋友)"));

        row(rows, friend.nick + "(老朋友)").findViewById(R.id.fl_right).performClick();
        Host.until(() -> dialogView(android.R.id.button1) != null);
        // `button1` is the positive button of the confirmation dialog.
        dialogView(android.R.id.button1).performClick();
        Host.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!Host.texts(rows).contains(friend.nick));
        assertTrue(!friend.chat("/relation/friend_list").toString().contains("service"));
        // The delete ends both the friendship and the follow on the friend's side.
        assertTrue(!friend.chat("/relation/follow_list").toString().contains("service"));
    }

    @Test
    public void friendListBeforeTheChatTokenSaysSoAndStopsLoading() throws Exception {
        Host.newAccount("chat", 0);
        ActivityController<? extends Activity> list = Host.launch(new Intent(app, ChatMultiListActivity.class).putExtra("flag", "friendList"));
        // The screen is tracked so that `tearDown` destroys it.
        screens.add(list);
        Host.toasted("尚未获取到token");
        // Besides the token toast, the refresh indicator must have stopped.
        assertTrue(!((SwipeRefreshLayout) list.get().findViewById(R.id.srf_prohibit_detail)).isRefreshing());
    }

    @Test
    public void forwardAScoreCardToAnotherRoomAndToAFriend() throws Exception {
        Member friend = member("卯", true).join(HALL);
        Member inGroup = member("辰", true).join(GROUP);
        Member vip = Member.logIn(base, "chat01");
        // The two follows make the friend and `chat01` follow each other, so the friend is offered
        // in the share list.
        friend.chat("/relation/follow", "openid", vip.openid);
        vip.chat("/relation/follow", "openid", friend.openid);
        try {
            enter("chat01");
            friend.call("/chat_room/today_score.do", "roomId", HALL, "type", "今日");
            shows(friend.nick, "分享了今日战绩").findViewById(R.id.textView_to_follow).performClick();
            dialogView(R.id.ll_shareroom).performClick();
            Host.until(() -> dialogView(R.id.rcv_customer_scene) != null && Host.texts(dialogView(R.id.rcv_customer_scene)).contains("公开群"));
            // Forwarding to the public group delivers the card there as a `[分享战绩]` message.
            row(dialogView(R.id.rcv_customer_scene), "公开群").findViewById(R.id.tv_item_room).performClick();
            inGroup.await("dialogue", "[分享战绩]");

            shows(friend.nick, "分享了今日战绩").findViewById(R.id.textView_to_follow).performClick();
            dialogView(R.id.ll_sharefriend).performClick();
            Activity share = open(shadowOf(app).getNextStartedActivity());
            View rows = share.findViewById(R.id.rcv_chat_prohibit);
            Host.until(() -> Host.texts(rows).contains(friend.nick));
            // A touch on the row's content selects the friend, and the title button then sends.
            touch(row(rows, friend.nick).findViewById(R.id.rl_content));
            share.findViewById(R.id.tv_title_right_base).performClick();
            JsonObject forwarded = friend.await("privateChat", "分享战绩").getAsJsonObject("message");
            // The forwarded private message carries attachment type 5.
            assertEquals(5, forwarded.getAsJsonObject("attachment").get("type").getAsInt());
            Host.until(() -> "分享成功!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            vip.chat("/relation/follow", "openid", friend.openid);
        }
    }

    private Activity open(Intent intent) throws Exception {
        // The controller is kept for `tearDown`, and its activity is returned.
        screens.add(Host.launch(intent));
        return screens.get(screens.size() - 1).get();
    }

    private Member member(String nick, boolean connect) throws Exception {
        // Every member is recorded for `tearDown`, whether it is connected or not.
        Member m = Member.register(base, nick);
        members.add(m);
        return connect ? m.connect() : m;
    }

    /** Logs the app in and opens the chat tab: the betting hall on its chat page, in the hall's room. */
    private void enter(String account) throws Exception {
        // Every account these tests log the app in with uses the password 123456.
        Host.logIn(account, "123456");
        // Position 1 opens the hall on its chat page, with the first lottery from the server as
        // its data.
        hall = open(new Intent(app, BuyHallActivity.class).putExtra("position", 1)
                .putExtra("data", LotteryApi.getInstance().getLotteries().blockingFirst().data.get(0)));
        // The room is taken as ready once the chat page holds a ChatRoomFragment whose
        // swipe-refresh is enabled.
        Host.until(() -> chatPage() != null && chatPage().getCurrentFragment() instanceof ChatRoomFragment
                && ((ChatRoomFragment) chatPage().getCurrentFragment()).getView().findViewById(R.id.swipe_refresh_layout).isEnabled());
        media = chatPage();
        room = (ChatRoomFragment) media.getCurrentFragment();
    }

    private ChatMediaFragment chatPage() {
        // The chat page is found by type among the hall's fragments; the method returns null until
        // it is added.
        for (Fragment f : ((BuyHallActivity) hall).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatMediaFragment) {
                return (ChatMediaFragment) f;
            }
        }
        return null;
    }

    private void send(String text) {
        ((EditText) room.getView().findViewById(R.id.chatinput_edit)).setText(text);
        room.getView().findViewById(R.id.chatinput_send).performClick();
    }

    private String text(int id) {
        return ((TextView) room.getView().findViewById(id)).getText().toString();
    }

    /** Opens the input's more panel, taps the entry of that title and closes the panel (a tap on the messages). */
    private void more(String title) {
        room.getView().findViewById(R.id.chatinput_more).performClick();
        AdapterView<?> panel = room.getView().findViewById(R.id.chatinput_more_panel);
        for (int i = 0; i < panel.getAdapter().getCount(); i++) {
            // Entries are matched by their MoreAction title, and a missing title fails below.
            if (((MoreAction) panel.getAdapter().getItem(i)).getTitle().equals(title)) {
                panel.performItemClick(null, i, i);
                touch(room.getView().findViewById(R.id.chat_list));
                return;
            }
        }
        throw new AssertionError("no " + title + " in the more panel");
    }

    /** The room list tab of the chat page, and the room of that name opened from it. */
    private Activity openRoom(String name) throws Exception {
        ((TabLayout) media.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        View list = media.getCurrentFragment().getView().findViewById(R.id.rcv_groups);
        Host.until(() -> Host.texts(list).contains(name));
        click(list, name);
        // A room opened from the list starts as its own activity, which is then tracked.
        return open(shadowOf(app).getNextStartedActivity());
    }

    private void redPacket(String total, String count, String message) throws InterruptedException {
        more("普通红包");
        // The dialog opens after `more`, so its fields are looked up only once it shows.
        Host.until(() -> dialogView(R.id.et_repc_amount) != null);
        ((EditText) dialogView(R.id.et_repc_amount)).setText(total);
        ((EditText) dialogView(R.id.et_repc_num)).setText(count);
        ((EditText) dialogView(R.id.et_repc_explain)).setText(message);
        dialogView(R.id.btn_repc_ok).performClick();
    }

    private void nickname(String nick) throws InterruptedException {
        // The nickname dialog appears asynchronously, so the test waits for it before typing.
        Host.until(() -> dialogView(R.id.et_chat_nick) != null);
        ((EditText) dialogView(R.id.et_chat_nick)).setText(nick);
        dialogView(R.id.btn_chat_nick_ok).performClick();
    }

    /** Releases the member from the moderation list the more panel just opened. */
    private void release(Member x) throws Exception {
        Activity moderation = open(shadowOf(app).getNextStartedActivity());
        View rows = moderation.findViewById(R.id.rcv_chat_prohibit);
        Host.until(() -> Host.texts(rows).contains(x.nick));
        row(rows, x.nick).findViewById(R.id.btn_common_release).performClick();
    }

    /** The view of that id in the dialog on top, if one shows it. */
    private static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none, so a lookup never reaches a closed dialog.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // This is a single ACTION_DOWN at (1, 1) with no matching up event.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        view.dispatchTouchEvent(down);
        // The event is returned to MotionEvent's pool once it has been dispatched.
        down.recycle();
    }

    /** The room's newest row that shows those texts, once it arrives (the list scrolled to its end). */
    private View shows(String... texts) throws InterruptedException {
        RecyclerView list = room.getView().findViewById(R.id.chat_list);
        Host.until(() -> {
            // RecyclerView only has children for the rows it has laid out, so each poll scrolls to
            // the last item.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return rowOf(list, texts) != null;
        });
        return rowOf(list, texts);
    }

    /** The last row of a list that shows those texts, or null. */
    private static View rowOf(View list, String... texts) {
        ViewGroup rows = (ViewGroup) list;
        // The search runs from the last child backwards, so the newest matching row wins.
        for (int i = rows.getChildCount() - 1; i >= 0; i--) {
            if (Host.texts(rows.getChildAt(i)).containsAll(List.of(texts))) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static View row(View list, String text) {
        View row = rowOf(list, text);
        if (row == null) {
            // The failure message lists the texts the list does show.
            throw new AssertionError("no row " + text + " in " + Host.texts(list));
        }
        return row;
    }

    private static void click(View list, String text) {
        row(list, text).performClick();
    }
}
