/*
 * Robolectric tests that drive the main screen, the promotions list and the web pages they open
 * against the stub server from Host. Each test starts screens through Host.run or Host.launch and
 * waits with Host.until, because dialogs, loaded URLs and list texts arrive asynchronously. Server
 * behaviour is steered through StubServer's public fields (notice, warning, maintenance,
 * notifyLink, clockAhead), which heartbeats pick up through beat(). setUp resets the account and
 * the dialog singletons before each test. tearDown clears those server fields and destroys the
 * heartbeat service when beat() created one.
 */
package com.ixnetro.lot.component.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixnetro.base.http.ApiClient;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.service.HeartBeatService;
import com.ixnetro.lot.component.ui.dialog.AdDialog;
import com.ixnetro.lot.component.ui.dialog.MaintenanceDialog;
import com.ixnetro.lot.component.ui.dialog.SnippetDialog;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.okhttp.ApiService;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.start.Host;
import com.ixnetro.lot.util.DialogQueue;
import com.ixnetro.lot.util.NoticeDialogHelper;
import com.ixnetro.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    /**
     * Application from Host.ready; it is used to build intents, and shadowOf(app) reads the
     * activities the screens start.
     */
    private Application app;
    /**
     * Created lazily by beat() and reused by later beats in the same test; it stays null when a
     * test never beats, so tearDown checks it before destroying.
     */
    private ServiceController<HeartBeatService> heartBeat;

    @Before
    public void setUp() throws Exception {
        app = Host.ready();
        // No test is logged in unless it calls Host.newAccount itself.
        AccountProvider.getInstance().clear();
        // As in a new process: no dialog left shown or queued by an earlier test's screens.
        ReflectionHelpers.setStaticField(DialogQueue.class, "instance", null);
        // The helper is reached through the static field of its nested Holder class, which gets a
        // new helper built by reflection.
        ReflectionHelpers.setStaticField(Class.forName(NoticeDialogHelper.class.getName() + "$Holder"), "instance",
                ReflectionHelpers.callConstructor(NoticeDialogHelper.class));
    }

    @After
    public void tearDown() throws Exception {
        StubServer server = Host.server();
        // Set back to null so that heartbeats in the next test start with no notice, warning,
        // maintenance or link.
        server.notice = server.warning = server.maintenance = server.notifyLink = null;
        if (heartBeat != null) {
            heartBeat.destroy();
        }
    }

    @Test
    public void homeListsAWinAfterAVisitToMyPage() throws Exception {
        // The returned name is what the winners list must show later.
        String guest = Host.newAccount("home", 20);
        Activity main = Host.run(app, new Intent(app, MainActivity.class));
        // Page 4 is visited first, then the home tab at page 0 is awaited and its fragment kept
        // for the checks below.
        select(main, R.id.rl_nav_own, 4);
        Fragment home = select(main, R.id.rl_nav_home, 0);

        // The bet goes into the current issue of the first lottery in the list.
        LotteryModel lottery = LotteryApi.getInstance().getLotteries().blockingFirst().data.get(0);
        Map<String, Object> bet = new HashMap<>();
        bet.put("playId", 101);
        bet.put("issue", lottery.currentIssue);
        bet.put("numbers", "0|1|2|3|4|5|6|7|8|9");
        bet.put("unitFee", 200);
        // blockingFirst waits for the response, and code 0 is taken as an accepted bet.
        assertEquals(0, (int) ApiClient.getInstance().create(ApiService.class)
                .placeBet(1, Arrays.asList(bet)).blockingFirst().code);
        // The stub server's clock runs 61000 ms ahead until the finally block puts it back to 0,
        // so a failed wait cannot leave the shifted time to later tests.
        Host.server().clockAhead = 61000;
        try {
            SwipeRefreshLayout refresh = home.getView().findViewById(R.id.srl_container);
            // Calls the refresh listener held in the private mListener field directly, as a
            // pull-to-refresh gesture would.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            // A tap on the lottery grid while it reloads.
            ((RecyclerView) home.getView().findViewById(R.id.rcv_hot_lottery)).getChildAt(0).performClick();
            ListView winners = home.getView().findViewById(R.id.lv_lot_lucky);
            // The list scrolls on by itself; the newest win is at its top.
            Host.until(() -> {
                // Reset on every poll, because the list moves away from its top between polls.
                winners.setSelection(0);
                return Host.texts(winners).containsAll(Arrays.asList(guest, "极速时时彩", "19.80元"));
            });
        } finally {
            Host.server().clockAhead = 0;
        }
    }

    @Test
    public void startAdAndHeartbeatNoticesPopUpOnTheMainScreen() throws Exception {
        Activity main = Host.run(app, new Intent(app, MainActivity.class));
        // Waits for the start ad; tapping its image must close it and start WBVCommonActivity on
        // the play-rules page.
        AdDialog ad = popup(AdDialog.class);
        ad.findViewById(R.id.iv_ad).performClick();
        assertFalse(ad.isShowing());
        Intent adPage = shadowOf(app).getNextStartedActivity();
        assertEquals(WBVCommonActivity.class.getName(), adPage.getComponent().getClassName());
        assertTrue(adPage.getStringExtra("url").endsWith("/mobile/other/playing.html"));

        StubServer server = Host.server();
        // A warning shows a SnippetDialog titled "提示" with a "确定" button, and its text goes into
        // the dialog's web view.
        server.warning = "您的账号存在风险，请修改密码";
        beat();
        SnippetDialog warn = popup(SnippetDialog.class);
        assertTrue(Host.screenTexts(main).containsAll(Arrays.asList("提示", "确定")));
        assertTrue(webContent(warn).contains(server.warning));
        warn.findViewById(R.id.tv_sni_confirm).performClick();
        assertFalse(warn.isShowing());

        // A notice shows the same dialog type titled "通知", and it is dismissed by the close icon
        // instead.
        server.notice = "周末充值加送10%";
        beat();
        SnippetDialog notice = popup(SnippetDialog.class);
        assertTrue(Host.screenTexts(main).contains("通知"));
        assertTrue(webContent(notice).contains(server.notice));
        notice.findViewById(R.id.imv_sni_close).performClick();
        assertFalse(notice.isShowing());

        server.maintenance = "系统维护中，预计30分钟后恢复";
        beat();
        popup(MaintenanceDialog.class);
        assertTrue(Host.screenTexts(main).contains(server.maintenance));
    }

    @Test
    public void maintenanceHoldsTheWarningBackAndAConfirmedWarningStaysClosed() throws Exception {
        Activity main = Host.run(app, new Intent(app, MainActivity.class));
        // The start ad is closed first, so that only heartbeat dialogs are left to find.
        popup(AdDialog.class).findViewById(R.id.iv_close).performClick();
        StubServer server = Host.server();
        server.maintenance = "系统升级中";
        server.warning = "请勿向陌生人转账";
        // Both are sent in one heartbeat, but only the maintenance dialog appears and no "提示"
        // title is shown.
        beat();
        MaintenanceDialog down = popup(MaintenanceDialog.class);
        assertFalse(Host.screenTexts(main).contains("提示"));

        // One heartbeat without maintenance dismisses its dialog; the next one brings up the
        // held-back warning, which is then confirmed.
        server.maintenance = null;
        beat();
        Host.until(() -> !down.isShowing());
        beat();
        popup(SnippetDialog.class).findViewById(R.id.tv_sni_confirm).performClick();

        // server.warning is still set, yet after the confirm only the notice shows and "提示" stays
        // absent.
        server.notice = "新彩种上线";
        beat();
        SnippetDialog notice = popup(SnippetDialog.class);
        assertTrue(webContent(notice).contains(server.notice));
        assertFalse(Host.screenTexts(main).contains("提示"));
    }

    @Test
    public void promotionOpensItsPageWithItsId() throws Exception {
        Activity main = Host.run(app, new Intent(app, MainActivity.class));
        main.findViewById(R.id.rl_discount_con).performClick();
        // The promotions entry starts DiscountActivity, and its list must show both titles.
        Activity promotions = Host.run(app, shadowOf(app).getNextStartedActivity());
        assertEquals(DiscountActivity.class, promotions.getClass());
        assertTrue(Host.screenTexts(promotions).containsAll(Arrays.asList("新人首存礼", "每日加奖")));
        // Row 1 opens the first promotion, whose page URL carries id=1.
        ActivityController<? extends Activity> controller = open(promotions, 1);
        Activity page = controller.get();
        assertTrue(Host.screenTexts(page).contains("新人首存礼"));
        assertEquals(Host.server().url() + "mobile/other/discount.html?id=1", loadedUrl(page));

        // A window that the page opens shows over it, and goes when the page does.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.ll_wbv_container)).getChildAt(0);
        // The message targets the main looper and carries a WebViewTransport as its obj, which the
        // chrome client fills with the new window.
        Message opened = Message.obtain(new Handler(Looper.getMainLooper()), 0, web.new WebViewTransport());
        // Not a dialog, but a user gesture; the created window is expected as the first child of
        // the page's web view.
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, opened);
        WebView window = (WebView) web.getChildAt(0);
        assertTrue(window.isShown());
        // A certificate that fails its check stops the page, also when the user confirms.
        List<String> answers = new ArrayList<>();
        // The handler records which of proceed or cancel the client calls; the SslError itself is
        // null.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        }, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the dialog button posted to the main looper before the answers are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancel"), answers);
        // Taking the page through pause, stop and destroy must also destroy the child window.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(window).wasDestroyCalled());
    }

    @Test
    public void inAppLinkOpensItsPageWithItsTitleAndTheSession() throws Exception {
        // With an account logged in, the page URL carries app=1 and the session id, followed by
        // further parameters.
        Host.newAccount("home", 0);
        Activity promotions = Host.run(app, new Intent(app, DiscountActivity.class));
        // Row 2 is "每日加奖", whose page is bonus.html.
        Activity page = open(promotions, 2).get();
        assertTrue(Host.screenTexts(page).contains("每日加奖"));
        assertTrue(loadedUrl(page).startsWith(Host.server().url() + "mobile/other/bonus.html?app=1&sessionid="
                + AccountProvider.getInstance().getSessionId() + "&"));
    }

    @Test
    public void playRulesLinkOfANotifyPopupOpensThePlayRules() throws Exception {
        Host.run(app, new Intent(app, MainActivity.class));
        AdDialog ad = popup(AdDialog.class);
        ad.findViewById(R.id.iv_close).performClick();
        assertFalse(ad.isShowing());
        // A link in the app's wwc scheme; the heartbeat shows it as an AdDialog whose close icon
        // is hidden.
        Host.server().notifyLink = "wwc://app/wwc/playRules";
        beat();
        AdDialog notify = popup(AdDialog.class);
        assertEquals(View.GONE, notify.findViewById(R.id.iv_close).getVisibility());
        notify.findViewById(R.id.iv_ad).performClick();
        // The started intent is launched as its own activity, which must show the play-rules title
        // and page.
        Activity rules = Host.launch(shadowOf(app).getNextStartedActivity()).get();
        assertTrue(Host.screenTexts(rules).contains("玩法规则"));
        String url = loadedUrl(rules);
        // The URL is passed as the failure message, so a mismatch shows what was loaded.
        assertTrue(url, url.startsWith(Host.server().url()) && url.endsWith("/mobile/other/playing.html"));
    }

    /** The heartbeat the service sends 1.5 s after a start. */
    private void beat() {
        // The service is created once per test, and every later call only sends another start
        // command with flags 0 and start id 0.
        if (heartBeat == null) {
            heartBeat = Robolectric.buildService(HeartBeatService.class).create();
        }
        heartBeat.startCommand(0, 0);
    }

    /**
     * Polls the shown dialogs until one of the given type is showing and returns the first one in
     * getShownDialogs order; earlier polls add nothing, so the list only fills on the final pass.
     */
    private static <T extends Dialog> T popup(Class<T> type) throws InterruptedException {
        List<T> shown = new ArrayList<>();
        Host.until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(dialog) && dialog.isShowing()) {
                    shown.add(type.cast(dialog));
                }
            }
            return !shown.isEmpty();
        });
        return shown.get(0);
    }

    private static String webContent(SnippetDialog dialog) {
        // The dialog puts its text in as data with a base URL rather than loading a URL, so the
        // last such data holds it.
        return shadowOf((WebView) dialog.findViewById(R.id.wbv_sni)).getLastLoadDataWithBaseURL().data;
    }

    /** Taps a promotion (rows start at 1, below the list's header) and opens the page it starts. */
    private ActivityController<? extends Activity> open(Activity promotions, int row) throws Exception {
        ListView list = promotions.findViewById(R.id.lv_discount);
        // Position and id are both the row, and the child at that same index is the tapped view,
        // because the header occupies child 0.
        list.performItemClick(list.getChildAt(row), row, row);
        Intent next = shadowOf(app).getNextStartedActivity();
        // The promotion must start WBVCommonActivity before its intent is launched.
        assertEquals(WBVCommonActivity.class.getName(), next.getComponent().getClassName());
        return Host.launch(next);
    }

    private static String loadedUrl(Activity page) throws InterruptedException {
        // The page's WebView is the first child of its container.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.ll_wbv_container)).getChildAt(0);
        // Loading may happen after the activity starts, so this waits for a URL to appear.
        Host.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Taps a tab and draws frames until the pager comes to rest on its page. */
    private static Fragment select(Activity main, int tab, int page) throws Exception {
        ViewPager pager = main.findViewById(R.id.fg_container);
        // The listener is added before the tap so the idle state at the end of the scroll is seen;
        // AtomicBoolean gives the lambda a mutable holder.
        AtomicBoolean resting = new AtomicBoolean();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                resting.set(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
        main.findViewById(tab).performClick();
        // The fragment the adapter returns for the page is the one that must reach the resumed
        // state.
        Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        Host.until(() -> {
            // No frames are drawn here, so each poll advances the pager's scroll by hand until it
            // reports idle on the wanted page.
            pager.computeScroll();
            return resting.get() && pager.getCurrentItem() == page && shown.isResumed();
        });
        return shown;
    }
}
