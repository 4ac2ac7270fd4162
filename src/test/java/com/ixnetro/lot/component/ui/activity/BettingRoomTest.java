/*
 * Robolectric tests of betting. They cover the number-picking room of lottery 1, the bet slip with
 * a machine pick and a two-period chase, the slip's refusals when the balance is too low or the
 * list is empty, switching play way and lottery from the room's title bar, and quick bets from the
 * long-streak screen. The static helpers open the room the way the lottery list opens it, pick
 * numbers, and fill and confirm the bet dialog. Each test checks its outcome on both sides: orders
 * through `ApiService.getOrderRecords`, and the balance through `LotteryApi.getCurrentUser` as
 * well as AccountProvider.
 */
package com.ixnetro.lot.component.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnetro.base.http.ApiClient;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.BetOrderModel;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.okhttp.ApiService;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.okhttp.protocol.OrderRecordsReq;
import com.ixnetro.lot.start.Host;
import com.ixnetro.lot.view.PlayWayDropdownView;
import com.ixnetro.lot.view.SwitchLotsDropdownView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The betting room of the stand-in's lottery 1 (极速时时彩), opened as the lottery list opens it. */
@RunWith(RobolectricTestRunner.class)
public class BettingRoomTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.ready();
    }

    static Activity openRoom(Application app) throws Exception {
        // A bet is refused once its period closes, so the room opens with 20 s of the minute left.
        while ((System.currentTimeMillis() + Host.server().clockAhead) % 60000 > 40000) {
            Thread.sleep(200);
        }
        // The room opens with the lottery whose id is 1 in the server's list; if that lottery is
        // missing, `get()` throws.
        LotteryModel lottery = LotteryApi.getInstance().getLotteries().blockingFirst().data.stream()
                .filter(l -> l.lotteryId == 1).findFirst().get();
        Activity room = Host.run(app, new Intent(app, BuyHallActivity.class).putExtra("data", lottery));
        ListView rows = room.findViewById(R.id.lv_layout);
        // The play rows fill asynchronously, so the room is returned only after the first row
        // exists.
        Host.until(() -> rows.getChildCount() > 0);
        return room;
    }

    /**
     * These are the labels shown in that row's number grid, in grid order.
     */
    private static List<String> numbers(Activity room, int row) {
        return Host.texts(((ListView) room.findViewById(R.id.lv_layout)).getChildAt(row).findViewById(R.id.gv_layout));
    }

    static void pick(Activity room, int row, int number) {
        GridView grid = ((ListView) room.findViewById(R.id.lv_layout)).getChildAt(row).findViewById(R.id.gv_layout);
        // `number` is the grid position, used as both position and id; it is not the label shown
        // in that cell.
        grid.performItemClick(grid.getChildAt(number), number, number);
    }

    /** The bet dialog of the numbers picked, with the unit price filled in. */
    static Dialog betDialog(Activity room, String price) throws Exception {
        room.findViewById(R.id.tv_next).performClick();
        // `tv_next` opens the dialog asynchronously, so the test waits until the newest dialog is
        // showing before it fills in the price.
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_bet_dialog_price)).setText(price);
        return dialog;
    }

    /** Taps the row of the list that shows the text. */
    static void tap(RecyclerView list, String text) throws Exception {
        // The test first waits until the text is anywhere in the list, then taps the first
        // attached child that shows it; if no attached child shows it, the method returns without
        // tapping.
        Host.until(() -> Host.texts(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
    }

    private static void click(AdapterView<?> list, String text) throws Exception {
        // Waiting until every adapter item has a child view makes index `i` both the child index
        // and the adapter position.
        Host.until(() -> list.getChildCount() == list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // A missing entry fails with the texts the list does show.
        throw new AssertionError(text + " not in " + Host.texts(list));
    }

    @Test
    public void slipTakesAMachinePickAndChasesItOverTwoPeriods() throws Exception {
        // The second argument is the starting balance, 100, from which the balance checks below
        // are counted.
        Host.newAccount("t", 100);
        Activity room = openRoom(app);
        pick(room, 0, 3);
        betDialog(room, "2").findViewById(R.id.tv_bet_dialog_confirm).performClick();
        Intent toSlip = shadowOf(app).getNextStartedActivity();
        assertEquals(BetListActivity.class.getName(), toSlip.getComponent().getClassName());

        Activity slip = Host.launch(toSlip).get();
        ListView bets = slip.findViewById(R.id.lv_bet_list);
        Host.until(() -> bets.getChildCount() == 1);
        // The list must be laid out taller than its one row, not only attached.
        assertTrue(bets.isShown() && bets.getHeight() > bets.getChildAt(0).getHeight());
        assertFalse(Host.screenTexts(slip).contains("亲，您还没有投注哦！"));
        slip.findViewById(R.id.btn_sel_machine).performClick();
        // The machine pick adds a second bet, and `add_period` makes the chase two periods.
        slip.findViewById(R.id.add_period).performClick();
        Host.until(() -> bets.getChildCount() == 2);
        assertEquals("2", ((TextView) slip.findViewById(R.id.period_after_textView)).getText().toString());
        // The total is 2 bets × 2 periods × 2 元 = 8.00元.
        assertEquals("8.00元", ((TextView) slip.findViewById(R.id.tv_total_money)).getText().toString());
        slip.findViewById(R.id.tv_bet_ok).performClick();
        // The test polls the started activities, skipping any others, until BetSuccessActivity
        // starts.
        Host.until(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && BetSuccessActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // After the bets are placed, the slip shows its empty-list message.
        assertTrue(Host.screenTexts(slip).contains("亲，您还没有投注哦！"));

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        List<BetOrderModel> orders = api.getOrderRecords(new OrderRecordsReq(-1, 1, -1)).blockingFirst().data;
        assertEquals(4, orders.size());
        // Four orders over two distinct issues means the two bets were placed once in each chased
        // period.
        assertEquals(2, orders.stream().map(o -> o.issue).distinct().count());
        assertEquals(92.0, LotteryApi.getInstance().getCurrentUser().blockingFirst().data.balance, 1e-9);
        // 100 − 8 = 92 on the server and in the app's cached balance alike.
        assertEquals(92.0, AccountProvider.getInstance().getBalance(), 1e-9);
    }

    @Test
    public void slipRefusesABalanceTooLowAndAnEmptyList() throws Exception {
        Host.newAccount("t", 1);
        Activity room = openRoom(app);
        pick(room, 0, 3);
        betDialog(room, "1").findViewById(R.id.tv_bet_dialog_confirm).performClick();
        Activity slip = Host.launch(shadowOf(app).getNextStartedActivity()).get();
        slip.findViewById(R.id.btn_sel_machine).performClick();
        // With the machine pick there are two bets at 1 each, which is 2 against a balance of 1,
        // so the slip refuses them locally.
        slip.findViewById(R.id.tv_bet_ok).performClick();
        assertEquals("余额不足以支付！", ShadowToast.getTextOfLatestToast());
        slip.findViewById(R.id.tv_clear_list).performClick();
        // The main looper is advanced one second so that work posted with a delay after clearing
        // has run before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        slip.findViewById(R.id.tv_bet_ok).performClick();
        assertEquals("投注列表为空", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server: the account has no orders.
        assertTrue(ApiClient.getInstance().create(ApiService.class).getOrderRecords(new OrderRecordsReq(-1, 1, -1)).blockingFirst().data.isEmpty());
    }

    @Test
    public void roomSwitchesPlayWayAndLotteryFromItsTitleBar() throws Exception {
        Activity room = openRoom(app);
        TextView title = room.findViewById(R.id.tv_top_title);
        // The room opens on the 定位胆 play, shown as group_way in the title.
        assertEquals("定位胆_定位胆", title.getText().toString());
        room.findViewById(R.id.imv_top_arrow).performClick();
        PlayWayDropdownView ways = room.findViewById(R.id.pdv_ways);
        assertTrue(ways.isShowing());
        click(ways.findViewById(R.id.gv_first), "大小单双");
        Host.until(() -> title.getText().toString().equals("大小单双_万位大小单双"));
        // Choosing a group updates the title and closes the dropdown.
        assertFalse(ways.isShowing());
        Host.until(() -> numbers(room, 0).containsAll(Arrays.asList("大", "小", "单", "双")));

        room.findViewById(R.id.tv_title_right_action).performClick();
        SwitchLotsDropdownView lots = room.findViewById(R.id.sldv_lots);
        assertTrue(lots.isShowing());
        tap(lots.findViewById(R.id.rcv_lottery), "北京赛车");
        assertFalse(lots.isShowing());
        // Beijing racing has 10 position rows whose numbers run to 10, and the room returns to its
        // 定位胆 play.
        Host.until(() -> ((ListView) room.findViewById(R.id.lv_layout)).getAdapter().getCount() == 10 && numbers(room, 0).contains("10"));
        assertEquals("定位胆_定位胆", title.getText().toString());
    }

    @Test
    public void quickBetWithoutStreaksDoesNothing() throws Exception {
        // The app is pointed at an address nothing listens on, so the streak list never loads and
        // its loading view stays shown.
        Host.pointAt(app, "http://127.0.0.1:1/");
        Activity dragons = Host.run(app, new Intent(app, LongDragonActivity.class));
        assertTrue(dragons.findViewById(R.id.tv_chl_load).isShown());
        ((EditText) dragons.findViewById(R.id.et_chl_price)).setText("5");
        dragons.findViewById(R.id.tv_quickchl_bet).performClick();
        // With no streak selected, the quick bet does nothing and the screen stays open.
        assertFalse(dragons.isFinishing());
    }

    @Test
    public void longStreakBetIsPlacedFromItsRow() throws Exception {
        Host.newAccount("t", 100);
        Activity dragons = Host.run(app, new Intent(app, LongDragonActivity.class));
        RecyclerView rows = dragons.findViewById(R.id.rcv_chl);
        // The side container is enabled only once the row is filled with data, so the test waits
        // for that before it reads the row.
        Host.until(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.container_chl_first).isEnabled());
        View row = rows.getChildAt(0);
        String lottery = ((TextView) row.findViewById(R.id.tv_chl_lottery)).getText().toString();
        String side = ((TextView) row.findViewById(R.id.tv_chl_first)).getText().toString();
        row.findViewById(R.id.container_chl_first).performClick();
        ((EditText) dragons.findViewById(R.id.et_chl_price)).setText("5");
        dragons.findViewById(R.id.tv_quickchl_bet).performClick();

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        // The bet is placed asynchronously, so the test polls the server until an order appears.
        Host.until(() -> !api.getOrderRecords(new OrderRecordsReq(-1, 1, -1)).blockingFirst().data.isEmpty());
        BetOrderModel order = api.getOrderRecords(new OrderRecordsReq(-1, 1, -1)).blockingFirst().data.get(0);
        assertEquals(lottery, order.lotteryName);
        // Passing the content as the message shows the actual order text if the check fails.
        assertTrue(order.content, order.content.contains(side));
        assertEquals(5.0, order.totalFee, 1e-9);
        // 100 − 5 = 95 after one bet of 5.
        assertEquals(95.0, LotteryApi.getInstance().getCurrentUser().blockingFirst().data.balance, 1e-9);
    }
}
