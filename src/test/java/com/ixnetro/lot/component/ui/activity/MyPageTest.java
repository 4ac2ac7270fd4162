/*
 * Each test drives 我的 on MainActivity with its own new account, created by Host.newAccount with a
 * starting balance. The flow is the same throughout: tap a header button or grid square, launch
 * the activity that the tap recorded with Robolectric, and wait for text on screen. Results the
 * screens should have written are then read back over ApiService, covering recharges, balance,
 * account changes and the bound card. Tests that move the server clock or point the app at another
 * address set this up inside the test, and the clock ones reset it in finally.
 */
package com.ixnetro.lot.component.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnetro.base.http.ApiClient;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.AccountDetailModel;
import com.ixnetro.lot.model.BankCardModel;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.model.RecordRechargeModel;
import com.ixnetro.lot.model.SquareItemModel;
import com.ixnetro.lot.okhttp.ApiService;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.start.Host;
import com.ixnetro.lot.util.ChatSocketManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Personal messages and the money tasks as a new user reaches them from 我的: the
 * header's 充值/提现 buttons and the grid's squares, against the stand-in server. Each test has its
 * own new account, given its money on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    private Application app;
    private ApiService api;

    @Before
    public void setUp() throws Exception {
        app = Host.ready();
        Host.server().chatRoomStatus = "open";
        // Built per test and used by the private helpers below to read server state, or to set it
        // up, without going through a screen.
        api = ApiClient.getInstance().create(ApiService.class);
    }

    @Test
    public void messagesAreListedWithTheirLabels() throws Exception {
        Host.newAccount("my", 20);
        // Ten numbers at 2 yuan each cost exactly the 20 yuan the account starts with, and they
        // cover every digit of the first place.
        bet("0|1|2|3|4|5|6|7|8|9");
        Activity main = myPage();
        // The server clock is moved 61 s forward so the bet's period can be drawn and the win
        // notice written; finally puts it back for later tests.
        Host.server().clockAhead = 61000;
        try {
            Activity messages = follow(square(main, "站内信"));
            RecyclerView list = messages.findViewById(R.id.recyclerView);
            // Two messages are expected: the win notice from the bet and the welcome one.
            Host.until(() -> list.getChildCount() == 2);
            // labels(View) gives title then type, so this reads as title 中奖通知 with type 站内信.
            assertEquals(Arrays.asList("中奖通知", "站内信"), labels(row(list, "中奖通知")));
            assertEquals(Arrays.asList("欢迎加入", "公告"), labels(row(list, "欢迎加入")));
        } finally {
            Host.server().clockAhead = 0;
        }
    }

    @Test
    public void choosingAChannelOpensItsForm() throws Exception {
        Host.newAccount("my", 0);
        Activity channels = follow(header(myPage(), R.id.tv_recharge));
        RecyclerView list = channels.findViewById(R.id.recyclerView);
        // Channels load after the activity opens, so this polls until all four are listed.
        Host.until(() -> Host.texts(list).containsAll(Arrays.asList("银行转账", "支付宝", "支付宝转账", "微信支付")));
        Activity form = follow(row(list, "银行转账"));
        // The account number appears only when the channel's details arrive, and the remaining
        // checks depend on that.
        Host.until(() -> shown(form).contains("6222000000001234"));
        assertTrue(shown(form).containsAll(Arrays.asList("银行转账", "工商银行", "平台收款", "北京分行", "10.00 - 50000.00元")));
    }

    @Test
    public void bankTransferIsRecordedPending() throws Exception {
        Host.newAccount("my", 0);
        Activity form = follow(row(channels(myPage()), "银行转账"));
        EditText amount = form.findViewById(R.id.et_charge_amount);
        View confirm = form.findViewById(R.id.btn_confirm);
        // Each click adds one more field to show the order of the checks: empty amount, then out
        // of range (5 is below 10.00), then missing depositor name.
        confirm.performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        amount.setText("5");
        confirm.performClick();
        assertEquals("输入的充值金额在10.00—50000.00之间哦", ShadowToast.getTextOfLatestToast());
        amount.setText("100");
        confirm.performClick();
        assertEquals("请输入银行户名", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_username)).setText("张三");
        confirm.performClick();
        Host.until(() -> Host.screenTexts(form).contains("订单提交成功,我们将在5分钟内为您添加额度!"));

        // The answer lists the newest order first, as the two-order test shows, so index 0 is the
        // one just submitted.
        RecordRechargeModel pending = recharges().get(0);
        assertEquals(0, pending.status);
        assertEquals(100, pending.amount, 0);
        assertEquals("张三", pending.depositor);
        // A pending recharge adds nothing to the balance.
        assertEquals(0, balance(), 0);
    }

    @Test
    public void alipayAndWechatTransfersArePreOrdered() throws Exception {
        Host.newAccount("my", 0);
        RecyclerView channels = channels(myPage());
        Activity alipay = follow(row(channels, "支付宝转账"));
        assertTrue(alipay.findViewById(R.id.rl_code).isShown());
        assertTrue(shown(alipay).containsAll(Arrays.asList("pay@example.com", "平台收款", "支付宝姓名")));
        ((EditText) alipay.findViewById(R.id.et_charge_amount)).setText("200");
        alipay.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入您的支付宝姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) alipay.findViewById(R.id.et_user_alipayname)).setText("李四");
        alipay.findViewById(R.id.btn_confirm).performClick();
        Host.until(() -> Host.screenTexts(alipay).contains("订单提交成功,我们将在5分钟内为您添加额度!"));

        Activity wechat = follow(row(channels, "微信支付"));
        // The WeChat form takes its amount in et_charge_account, not et_charge_amount like the
        // other forms.
        assertTrue(wechat.findViewById(R.id.ll_code).isShown());
        ((EditText) wechat.findViewById(R.id.et_charge_account)).setText("300");
        ((EditText) wechat.findViewById(R.id.et_nickname)).setText("小王");
        wechat.findViewById(R.id.btn_confirm).performClick();
        // No toast is awaited for WeChat; the second pending order appearing on the server is the
        // signal that it was submitted.
        Host.until(() -> recharges().size() == 2);

        List<RecordRechargeModel> pending = recharges();
        // Newest first: the 300 from WeChat comes before the earlier 200 from Alipay.
        assertEquals(Arrays.asList(300.0, 200.0), Arrays.asList(pending.get(0).amount, pending.get(1).amount));
        assertEquals(Arrays.asList("小王", "李四"), Arrays.asList(pending.get(0).depositor, pending.get(1).depositor));
        assertEquals(Arrays.asList(0, 0), Arrays.asList(pending.get(0).status, pending.get(1).status));
        assertEquals(0, balance(), 0);
    }

    @Test
    public void onlineRechargeOpensTheThirdPartyPage() throws Exception {
        Host.newAccount("my", 0);
        Activity form = follow(row(channels(myPage()), "支付宝"));
        // The online channel hides the depositor fields, so the amount alone is enough to submit.
        assertFalse(form.findViewById(R.id.rl_user_info).isShown());
        ((EditText) form.findViewById(R.id.et_charge_amount)).setText("100");
        form.findViewById(R.id.btn_confirm).performClick();
        // peekNextStartedActivity only looks at the queue; the next line's getNextStartedActivity
        // takes the intent off it and launches it.
        Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity page = Host.launch(shadowOf(app).getNextStartedActivity()).get();

        RecordRechargeModel pending = recharges().get(0);
        String url = page.getIntent().getStringExtra("url");
        // The amount is written in its double form, so 100 entered reads as amount=100.0 in the
        // page address.
        assertTrue(url, url.contains("orderId=" + pending.orderId) && url.contains("amount=100.0"));
        // The WebView is added to the container at run time and is its first child.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.ll_wbv_container)).getChildAt(0);
        Host.until(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(0, pending.status);
        assertEquals(0, balance(), 0);
    }

    @Test
    public void rechargeRecordAndItsDetail() throws Exception {
        Host.newAccount("my", 0);
        Map<String, Object> deposit = new HashMap<>();
        deposit.put("bankId", 1);
        deposit.put("depositor", "张三丰");
        deposit.put("amount", 100);
        // The deposit is placed over the API with bankId 1, so the records screen has one pending
        // row to open.
        api.depositCommon(deposit).blockingFirst();
        Activity records = follow(square(myPage(), "充值记录"));
        Activity detail = follow(row(records.findViewById(R.id.recyclerView), "等待处理"));
        // The detail formats the amount with two decimals: 100 becomes 100.00元.
        assertTrue(shown(detail).containsAll(Arrays.asList("等待处理", "100.00元", "银行转账", "张三丰", "银行入款")));
    }

    @Test
    public void bindingACard() throws Exception {
        Host.newAccount("my", 0);
        Activity form = follow(header(myPage(), R.id.tv_withdraw));
        Host.until(() -> form.findViewById(R.id.ll_bind_card_con).isShown());
        form.findViewById(R.id.iv_select).performClick();
        // Tapping iv_select opens a bank list dialog; position 2 is the bank that card() later
        // reads as 中国工商银行.
        ListView banks = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        banks.performItemClick(null, 2, 2);
        View bind = form.findViewById(R.id.btn_bink_submit);
        bind.performClick();
        // The number is checked before the other fields: empty first, then a 5-digit number
        // rejected for its format.
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_bank_card)).setText("12345");
        bind.performClick();
        assertEquals("开户银行卡号格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_bank_card)).setText("6222021234567890");
        ((EditText) form.findViewById(R.id.et_bank_username)).setText("张三");
        ((EditText) form.findViewById(R.id.et_bank_address)).setText("北京");
        ((EditText) form.findViewById(R.id.et_bank_trade_pwd)).setText("123456");
        bind.performClick();
        // A successful bind closes the form, and the toast is read only after that.
        Host.until(form::isFinishing);
        assertEquals("银行卡绑定成功", ShadowToast.getTextOfLatestToast());
        // card() joins bank, number and payee with single spaces.
        assertEquals("中国工商银行 6222021234567890 张三", card());
    }

    @Test
    public void withdrawingLowersTheBalance() throws Exception {
        Host.newAccount("my", 50);
        bindCard();
        Activity form = follow(header(myPage(), R.id.tv_withdraw));
        // The bound card 6222021234567890 is shown masked, with its first and last four digits
        // kept.
        Host.until(() -> shown(form).contains("6222****7890"));
        EditText amount = form.findViewById(R.id.et_cmt_amount);
        EditText password = form.findViewById(R.id.et_commit_pwd);
        View submit = form.findViewById(R.id.btn_withdraw_cmt);
        amount.setText("500");
        password.setText("123456");
        submit.performClick();
        // Server replies arrive asynchronously, so each refusal toast is polled for rather than
        // read at once.
        Host.until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        amount.setText("30");
        password.setText("654321");
        submit.performClick();
        Host.until(() -> "资金密码错误".equals(ShadowToast.getTextOfLatestToast()));
        password.setText("123456");
        submit.performClick();
        Host.until(form::isFinishing);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // 50 to start, minus the 30 withdrawn, leaves 20.
        assertEquals(20, balance(), 0);
    }

    @Test
    public void withdrawalRecordAndItsDetail() throws Exception {
        Host.newAccount("my", 20);
        bindCard();
        withdraw(10);
        Activity records = follow(square(myPage(), "提款记录"));
        // The record row shows 10 as 10.0元, while the detail shows it as 10.00元.
        Activity detail = follow(row(records.findViewById(R.id.recyclerView), "10.0元"));
        assertTrue(shown(detail).containsAll(Arrays.asList("10.00元", "中国工商银行", "6222****7890", "张三")));
    }

    @Test
    public void accountDetailsFilteredByType() throws Exception {
        Host.newAccount("my", 20);
        bindCard();
        withdraw(10);
        Activity details = follow(square(myPage(), "账户明细"));
        RecyclerView list = details.findViewById(R.id.recyclerView);
        Host.until(() -> Host.texts(list).containsAll(Arrays.asList("活动", "提款")));
        // Opening the filter fills drop_down_view; the type list is the first child of its first
        // child.
        details.findViewById(R.id.ll_container).performClick();
        ViewGroup panel = (ViewGroup) ((ViewGroup) details.findViewById(R.id.drop_down_view)).getChildAt(0);
        RecyclerView types = (RecyclerView) panel.getChildAt(0);
        row(types, "提现记录").performClick();
        Host.until(() -> !Host.texts(list).contains("活动"));
        assertTrue(Host.texts(list).contains("提款"));
        assertEquals("提现记录", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
        // Type 2 holds just the one withdrawal made above.
        assertEquals(1, changes(2).size());
    }

    @Test
    public void profitLossSharedToARoom() throws Exception {
        Host.newAccount("my", 10);
        // One number at 2 yuan, which the profit screen then shows as 投注 2.0元.
        bet("3");
        Activity profit = follow(square(myPage(), "个人盈亏"));
        Host.until(() -> shown(profit).contains("今日盈亏"));
        assertTrue(shown(profit).containsAll(Arrays.asList("投注", "2.0元")));
        profit.findViewById(R.id.iv_share_record).performClick();
        Host.until(() -> Host.screenTexts(profit).contains("彩票大厅"));
        // The room list opens in a separate window, so every window of the activity is searched
        // for rcv_customer_scene.
        for (View window : Host.windows(profit)) {
            RecyclerView rooms = window.findViewById(R.id.rcv_customer_scene);
            if (rooms != null) {
                row(rooms, "彩票大厅").findViewById(R.id.tv_item_room).performClick();
            }
        }
        Host.until(() -> Host.screenTexts(profit).contains("发送成功，是否跳转到直播大厅"));
        // Room 1001's records are read with the app's chat access token: 200 entries from offset
        // 0, the latest last.
        List<Object> records = api.getRoomRecords(ChatSocketManager.getInstance().accessToken, "1001", 0, 200).blockingFirst().data;
        String last = records.get(records.size() - 1).toString();
        // The shared record must carry the day's score and this user's openid, which is u followed
        // by the user id.
        assertTrue(last, last.contains("todayScore") && last.contains("openid=u" + AccountProvider.getInstance().getUser().userId));
    }

    @Test
    public void offlineTheGridShowsTheBundledSquares() throws Exception {
        Host.newAccount("my", 0);
        Activity main = Host.run(app, new Intent(app, MainActivity.class));
        // Port 9 on localhost is pointed at after launch, so the grid request fails and the app
        // falls back to its built-in squares in this order.
        Host.pointAt(app, "http://127.0.0.1:9/");
        main.findViewById(R.id.rl_nav_own).performClick();
        RecyclerView grid = main.findViewById(R.id.rcv_carousel);
        List<String> bundled = Arrays.asList("投注记录", "充值记录", "提款记录", "账户明细", "个人盈亏", "站内信", "安全中心", "在线客服", "玩法规则", "关于我们");
        Host.until(() -> bundled.equals(labels(grid)));
        square(main, "站内信").performClick();
        assertEquals(OwnMessagesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSquareThatNeedsAnAccountOpensLoginOnceTheSessionEnds() throws Exception {
        Host.newAccount("my", 0);
        Activity main = myPage();
        // Clearing the stored account ends the session while the grid stays on screen.
        AccountProvider.getInstance().clear();
        square(main, "账户明细").performClick();
        assertEquals(LoginActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Binds the card over the API with pay password 123456, the password that withdraw() and the
     * withdrawal screen then use.
     */
    private void bindCard() {
        Map<String, Object> card = new HashMap<>();
        card.put("bankAccount", "6222021234567890");
        card.put("receivingBank", "中国工商银行");
        card.put("payee", "张三");
        card.put("bankAddress", "北京");
        card.put("payPassword", "123456");
        api.completeBankInfo(card).blockingFirst();
    }

    private void withdraw(int yuan) {
        Map<String, Object> request = new HashMap<>();
        request.put("amount", yuan);
        request.put("payPassword", "123456");
        api.submitWithdrawal(request).blockingFirst();
    }

    /** Bets 2 yuan a number on 极速时时彩's 定位胆 (first place). */
    private void bet(String numbers) {
        LotteryModel lottery = null;
        // The loop has no break, so if more than one entry has id 1, the last one is used.
        for (LotteryModel each : LotteryApi.getInstance().getLotteries().blockingFirst().data) {
            if (each.lotteryId == 1) {
                lottery = each;
            }
        }
        Map<String, Object> bet = new HashMap<>();
        bet.put("playId", 101);
        bet.put("issue", lottery.currentIssue);
        bet.put("numbers", numbers);
        // unitFee 200 is the 2 yuan per number that the comment above gives.
        bet.put("unitFee", 200);
        // Failing here shows a refused bet at once, instead of a later screen check timing out.
        assertEquals(0, (int) api.placeBet(1, Collections.singletonList(bet)).blockingFirst().code);
    }

    /** The main screen on 我的, its grid filled. */
    private Activity myPage() throws Exception {
        Activity main = Host.launch(new Intent(app, MainActivity.class)).get();
        main.findViewById(R.id.rl_nav_own).performClick();
        RecyclerView grid = main.findViewById(R.id.rcv_carousel);
        // 关于我们 is the last bundled square, so once it is listed the grid holds its full data.
        Host.until(() -> grid.isShown() && labels(grid).contains("关于我们"));
        return main;
    }

    private static View header(Activity main, int id) {
        // The recharge and withdraw buttons live in the grid's adapter header, so they are looked
        // up inside the grid.
        return main.findViewById(R.id.rcv_carousel).findViewById(id);
    }

    private static List<String> labels(RecyclerView grid) {
        List<String> labels = new ArrayList<>();
        // Labels are read from the adapter data, not from views, so squares that are scrolled off
        // still count.
        for (Object square : ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData()) {
            labels.add(((SquareItemModel) square).iconDes);
        }
        return labels;
    }

    private static List<String> labels(View message) {
        return Arrays.asList(((TextView) message.findViewById(R.id.message_title)).getText().toString(),
                ((TextView) message.findViewById(R.id.message_type)).getText().toString());
    }

    /** The grid's square with this label, scrolled into view. */
    private static View square(Activity main, String label) throws Exception {
        RecyclerView grid = main.findViewById(R.id.rcv_carousel);
        // Adapter positions count header rows, so the data index is shifted by them: with one
        // header, a label at index 2 is position 3.
        int position = labels(grid).indexOf(label) + ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getHeaderLayoutCount();
        Host.until(() -> {
            // Scrolling happens inside the poll, because the view holder exists only after a
            // layout pass runs between tries.
            grid.scrollToPosition(position);
            return grid.findViewHolderForAdapterPosition(position) != null;
        });
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list's row showing this text, once it shows. */
    private static View row(RecyclerView list, String text) throws Exception {
        View[] found = new View[1];
        Host.until(() -> {
            // Only rows currently laid out are searched; if several match, the last one wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Host.texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the view and launches the activity the tap starts. */
    private Activity follow(View view) throws Exception {
        view.performClick();
        // Takes the oldest started intent still queued, which is the one this tap started as long
        // as earlier ones were taken.
        return Host.launch(shadowOf(app).getNextStartedActivity()).get();
    }

    private RecyclerView channels(Activity main) throws Exception {
        return follow(header(main, R.id.tv_recharge)).findViewById(R.id.recyclerView);
    }

    private static List<String> shown(Activity screen) {
        return Host.texts(screen.getWindow().getDecorView());
    }

    private List<RecordRechargeModel> recharges() {
        Map<String, Object> query = new HashMap<>();
        // The first page with status -1; callers treat index 0 as the newest order.
        query.put("status", -1);
        query.put("page", 1);
        return api.getRechargeLog(query).blockingFirst().data;
    }

    private List<AccountDetailModel> changes(int type) {
        Map<String, Object> query = new HashMap<>();
        query.put("type", type);
        query.put("page", 1);
        return api.getChangeLog(query).blockingFirst().data;
    }

    private String card() {
        BankCardModel card = api.getBankInfo().blockingFirst().data;
        return card.receivingBank + " " + card.bankAccount + " " + card.payee;
    }

    private double balance() {
        // The balance as the server reports it for the current user, not as any screen shows it.
        return LotteryApi.getInstance().getCurrentUser().blockingFirst().data.balance;
    }
}
