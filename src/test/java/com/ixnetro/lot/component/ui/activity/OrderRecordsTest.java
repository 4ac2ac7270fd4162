/*
 * Before each test, setUp funds a new account with 100 and waits for a safe point in the server's
 * 120 s cycle. It then places one bet on each of two lotteries in a single call. The tests open
 * OrderRecordsActivity or OrderDetailActivity and check the record pages, the lottery filter
 * together with the status tab, and cancelling an order both within its period and after it. A
 * further test places a football bet and opens its own detail screen from the records list.
 */
package com.ixnetro.lot.component.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixnetro.base.http.ApiClient;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.BetOrderModel;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.okhttp.ApiService;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.okhttp.protocol.OrderRecordsReq;
import com.ixnetro.lot.start.Host;
import com.ixnetro.lot.view.OrderFilterDropdownView;
import com.ixnetro.match.net.MatchApi;
import com.ixnetro.match.net.protocol.BetReq;
import com.ixnetro.match.ui.activity.MatchOrderDetailActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Bet records as the home page opens them, and an order's detail opened from its row. */
@RunWith(RobolectricTestRunner.class)
public class OrderRecordsTest {

    private Application app;
    private ApiService api;

    @Before
    public void setUp() throws Exception {
        app = Host.ready();
        api = ApiClient.getInstance().create(ApiService.class);
        Host.newAccount("t", 100);
        // Lottery 2's and 4's periods (120 s, daily) keep these pending while the test runs: the
        // bets go in with 20 s of lottery 2's period left at least.
        while ((System.currentTimeMillis() + Host.server().clockAhead) % 120000 > 100000) {
            Thread.sleep(200);
        }
        List<LotteryModel> lotteries = LotteryApi.getInstance().getLotteries().blockingFirst().data;
        // List indices 1 and 3 are the lotteries from the comment above; each bet is one number at
        // unitFee 200.
        api.placeBet(1, Arrays.asList(bet(201, lotteries.get(1).currentIssue, "3"), bet(401, lotteries.get(3).currentIssue, "01"))).blockingFirst();
    }

    /**
     * Package-visible and static, so other tests can build bets in the same shape; rebate is
     * always 0 here.
     */
    static Map<String, Object> bet(int playId, String issue, String numbers) {
        Map<String, Object> bet = new HashMap<>();
        bet.put("playId", playId);
        bet.put("issue", issue);
        bet.put("rebate", 0);
        bet.put("unitFee", 200);
        bet.put("numbers", numbers);
        return bet;
    }

    private static RecyclerView page(Activity records, int page) throws Exception {
        ViewPager pager = records.findViewById(R.id.view_pager);
        // A fragment's view exists only once the pager has created the page, so this polls for it
        // before looking up its list.
        Host.until(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView() != null);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void recordsFollowTheStatusTabAndTheLotteryFilter() throws Exception {
        Activity records = Host.run(app, new Intent(app, OrderRecordsActivity.class));
        TextView title = records.findViewById(R.id.tv_title);
        assertEquals("全部彩种", title.getText().toString());
        // The title must sit directly in ll_container, the view that opens the filter, and must be
        // laid out with a height.
        assertSame(records.findViewById(R.id.ll_container), title.getParent());
        assertTrue(title.isShown() && title.getHeight() > 0);
        RecyclerView all = page(records, 0);
        Host.until(() -> Host.texts(all).containsAll(Arrays.asList("北京赛车", "香港六合彩")));

        records.findViewById(R.id.ll_container).performClick();
        OrderFilterDropdownView filter = records.findViewById(R.id.drop_down_view);
        assertTrue(filter.isShowing());
        // Choosing a lottery should close the filter and put its name in the title; the list then
        // drops the other lottery.
        BettingRoomTest.tap(filter.findViewById(R.id.rcv_lottery), "香港六合彩");
        assertFalse(filter.isShowing());
        assertEquals("香港六合彩", title.getText().toString());
        Host.until(() -> Host.texts(all).contains("香港六合彩") && !Host.texts(all).contains("北京赛车"));

        ((TabLayout) records.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView pending = page(records, 1);
        Host.until(() -> Host.texts(pending).contains("香港六合彩") && !Host.texts(pending).contains("北京赛车"));
    }

    @Test
    public void pendingOrderOpenedFromItsRowIsCancelled() throws Exception {
        Activity records = Host.run(app, new Intent(app, OrderRecordsActivity.class));
        RecyclerView all = page(records, 0);
        BettingRoomTest.tap(all, "香港六合彩");
        Intent toDetail = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        Activity detail = Host.run(app, toDetail);
        assertEquals("香港六合彩", ((TextView) detail.findViewById(R.id.tv_lot_order_name)).getText().toString());
        assertTrue(detail.findViewById(R.id.tv_cancel_order).isShown());
        // Taken just before cancelling, so the refund can be checked against it.
        double before = LotteryApi.getInstance().getCurrentUser().blockingFirst().data.balance;
        detail.findViewById(R.id.tv_cancel_order).performClick();
        Host.until(() -> "已撤单".equals(((TextView) detail.findViewById(R.id.tv_lot_order_status)).getText().toString()));
        assertFalse(detail.findViewById(R.id.tv_cancel_order).isShown());
        // Status 10 is the value that a cancelled order is expected to read back as.
        assertEquals(10, api.getOrderRecords(new OrderRecordsReq(-1, 1, 4)).blockingFirst().data.get(0).status);
        // The refund is the one number at unitFee 200, that is 2, compared with a small tolerance
        // for double rounding.
        assertEquals(before + 2, LotteryApi.getInstance().getCurrentUser().blockingFirst().data.balance, 1e-9);
    }

    @Test
    public void cancellingAnOrderWhosePeriodHasClosedIsRefused() throws Exception {
        BetOrderModel order = api.getOrderRecords(new OrderRecordsReq(-1, 1, 2)).blockingFirst().data.get(0);
        // The order is handed over directly as the BetOrder extra instead of being opened from the
        // list.
        Activity detail = Host.run(app, new Intent(app, OrderDetailActivity.class).putExtra("BetOrder", order));
        assertTrue(detail.findViewById(R.id.tv_cancel_order).isShown());
        // 121 s is past the 120 s period, so the server sees the period as closed while the cancel
        // button is still shown; finally restores the clock.
        Host.server().clockAhead = 121000;
        try {
            detail.findViewById(R.id.tv_cancel_order).performClick();
            Host.until(() -> "该注单不能撤单".equals(ShadowToast.getTextOfLatestToast()));
            // Checks that the refused cancel left the order uncancelled on the server.
            assertTrue(api.getOrderRecords(new OrderRecordsReq(-1, 1, 2)).blockingFirst().data.get(0).status != 10);
        } finally {
            Host.server().clockAhead = 0;
        }
    }

    @Test
    public void footballOrderOpensFromItsRecordWithItsDetail() throws Exception {
        MatchApi football = ApiClient.getInstance().create(MatchApi.class);
        BetReq.Match pick = new BetReq.Match();
        pick.setKey(football.getMatches().blockingFirst().data.get(0).key);
        pick.setMethod("3");
        BetReq req = new BetReq();
        req.setUnitFee(200);
        req.setMethodName("胜平负");
        req.setPassMode(Arrays.asList("1_1"));
        req.setMethods(Arrays.asList(pick));
        // The first match, method 3, pass mode 1_1 and unitFee 200, which the detail shows as 投注
        // ￥2.00.
        String orderId = football.placeBet(req).blockingFirst().data;

        Activity records = Host.run(app, new Intent(app, OrderRecordsActivity.class));
        RecyclerView all = page(records, 0);
        Host.until(() -> Host.texts(all).contains("竞彩足球"));
        // Clicks the top row, which is expected to be the football order because it was placed
        // after setUp's bets.
        all.getChildAt(0).performClick();
        Intent toDetail = shadowOf(app).getNextStartedActivity();
        assertEquals(MatchOrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        Activity detail = Host.run(app, toDetail);
        assertEquals(orderId, ((TextView) detail.findViewById(com.ixnetro.match.R.id.tv_order_id)).getText().toString());
        assertEquals("投注 ￥2.00", ((TextView) detail.findViewById(com.ixnetro.match.R.id.tv_money)).getText().toString());
    }
}
