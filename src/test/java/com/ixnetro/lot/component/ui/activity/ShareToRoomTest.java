/*
 * Checks that bets shared to the chat room show up there as a card. setUp opens the chat room on
 * the server, creates an account with a balance of 100, turns the room on and reconnects the chat
 * socket, then waits for its init messages. The quick bet test reuses the room and bet dialog
 * helpers of BettingRoomTest. The detail test places bets straight through ApiService, shares one
 * from OrderDetailActivity, then moves the server clock forward to draw another and sends a red
 * packet from the win. cardShows waits for the share text and the issue to appear in the room's
 * chat list.
 */
package com.ixnetro.lot.component.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnetro.base.http.ApiClient;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.BetOrderModel;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.okhttp.ApiService;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.okhttp.protocol.OrderRecordsReq;
import com.ixnetro.lot.start.Host;
import com.ixnetro.lot.start.HostRunner;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.ChatSocketManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Bets shared to the chat room: their card shows in the room of the betting screen. */
@RunWith(HostRunner.class)
public class ShareToRoomTest {

    private Application app;
    /**
     * A Retrofit service built from ApiClient, used to place bets and read order records directly.
     */
    private ApiService api;

    @Before
    public void setUp() throws Exception {
        app = Host.ready();
        api = ApiClient.getInstance().create(ApiService.class);
        Host.server().chatRoomStatus = "open";
        Host.newAccount("t", 100);
        // As after a log-in with the chat room on: the chat socket connects anew for the account.
        SpUtils.putBoolean("key_show_chat_room", true);
        // Destroying the socket manager makes the chat socket connect anew for the new account.
        ChatSocketManager.getInstance().destroy();
        Host.until(() -> ChatManager.getInstance().account != null && !ChatManager.getInstance().initMessages.isEmpty());
    }

    private static void cardShows(Activity room, String issue) throws Exception {
        Host.until(() -> {
            List<String> texts = Host.texts(room.findViewById(R.id.chat_list));
            // A card counts as shown only when the share text and its issue line both appear.
            return texts.contains("分享了一注单") && texts.contains("期号:" + issue);
        });
    }

    @Test
    public void quickBetSharedFromTheRoomShowsItsCardInTheChat() throws Exception {
        Activity room = BettingRoomTest.openRoom(app);
        BettingRoomTest.pick(room, 0, 3);
        // The bet of 2 entered here is why the recorded order's totalFee is 2.0.
        Dialog dialog = BettingRoomTest.betDialog(room, "2");
        ((CheckBox) dialog.findViewById(R.id.cb_bet_dialog_share)).setChecked(true);
        dialog.findViewById(R.id.tv_bet_dialog_quick).performClick();

        // A quick bet switches the pager to item 1, the room page.
        Host.until(() -> ((ViewPager) room.findViewById(R.id.vp_buy_sub)).getCurrentItem() == 1);
        Host.until(() -> !api.getOrderRecords(new OrderRecordsReq(-1, 1, -1)).blockingFirst().data.isEmpty());
        // The fresh account's only order is the one just placed.
        BetOrderModel order = api.getOrderRecords(new OrderRecordsReq(-1, 1, -1)).blockingFirst().data.get(0);
        assertEquals(2.0, order.totalFee, 1e-9);
        cardShows(room, order.issue);
    }

    private Activity detailOf(BetOrderModel order) throws Exception {
        Activity detail = Host.run(app, new Intent(app, OrderDetailActivity.class).putExtra("BetOrder", order));
        detail.findViewById(R.id.tv_title_right_base).performClick();
        // The share button opens a dialog listing rooms; the first room's entry is clicked.
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rcv_customer_scene) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rcv_customer_scene)).getChildCount() > 0);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rcv_customer_scene)).getChildAt(0).findViewById(R.id.tv_item_room).performClick();
        return detail;
    }

    private static Dialog resultDialog(String message) throws Exception {
        // Waits for the confirm dialog showing exactly the given message.
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_message) != null
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_message)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void orderSharedFromItsDetailShowsInTheRoomAndAWinIsFlaunted() throws Exception {
        // A daily draw stays pending; lottery 1's period is drawn once the stand-in's clock moves on.
        List<LotteryModel> lotteries = LotteryApi.getInstance().getLotteries().blockingFirst().data;
        // The balance check at the end counts these two bets as 22 of the starting 100.
        api.placeBet(1, Arrays.asList(OrderRecordsTest.bet(401, lotteries.get(3).currentIssue, "01"),
                OrderRecordsTest.bet(101, lotteries.get(0).currentIssue, "0|1|2|3|4|5|6|7|8|9"))).blockingFirst();
        // This filter returns the order still pending, which is shared first.
        BetOrderModel pending = api.getOrderRecords(new OrderRecordsReq(-1, 1, 4)).blockingFirst().data.get(0);

        detailOf(pending);
        resultDialog("分享成功，是否跳转到当前房间").findViewById(R.id.tv_confirm_ok).performClick();
        Intent toRoom = shadowOf(app).getNextStartedActivity();
        assertEquals(BuyHallActivity.class.getName(), toRoom.getComponent().getClassName());
        cardShows(Host.run(app, toRoom), pending.issue);

        // 61000 ms moves the server clock forward; the finally block resets it to 0 for later
        // tests.
        Host.server().clockAhead = 61000;
        try {
            BetOrderModel won = api.getOrderRecords(new OrderRecordsReq(3, 1, -1)).blockingFirst().data.get(0);
            assertEquals(19.8, won.winFee, 1e-9);
            // For a won order the same share path leads to the red packet dialog.
            Activity detail = detailOf(won);
            Host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_repc_amount) != null);
            Dialog packet = ShadowDialog.getLatestDialog();
            ((EditText) packet.findViewById(R.id.et_repc_amount)).setText("5");
            ((EditText) packet.findViewById(R.id.et_repc_num)).setText("1");
            packet.findViewById(R.id.btn_repc_ok).performClick();
            resultDialog("发送成功，是否跳转到当前房间");
            assertTrue(Host.screenTexts(detail).contains("发送成功，是否跳转到当前房间"));
            // 100 start, minus 22 staked, plus 19.8 won, minus the 5 sent gives 92.8.
            assertEquals(100 - 22 + 19.8 - 5, LotteryApi.getInstance().getCurrentUser().blockingFirst().data.balance, 1e-9);
        } finally {
            Host.server().clockAhead = 0;
        }
    }
}
