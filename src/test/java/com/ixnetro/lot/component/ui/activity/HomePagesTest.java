package com.ixnetro.lot.component.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.ixnetro.base.http.ApiClient;
import com.ixnetro.base.model.BaseResp;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.model.SessionModel;
import com.ixnetro.lot.model.WinningRecordModel;
import com.ixnetro.lot.okhttp.ApiService;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.start.Host;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.pointAt(app, Host.server().url());
        Host.onWifi(app);
        AccountProvider.getInstance().clear();
    }

    @Test
    public void homeListsAWinAfterAVisitToMyPage() throws Exception {
        String guest = logInAsNewGuest();
        Activity main = Host.run(app, new Intent(app, MainActivity.class));
        select(main, R.id.rl_nav_own, 4);
        Fragment home = select(main, R.id.rl_nav_home, 0);

        LotteryModel lottery = LotteryApi.getInstance().getLotteries().blockingFirst().data.get(0);
        Map<String, Object> bet = new HashMap<>();
        bet.put("playId", 101);
        bet.put("issue", lottery.currentIssue);
        bet.put("numbers", "0|1|2|3|4|5|6|7|8|9");
        bet.put("unitFee", 200);
        assertEquals(0, (int) ApiClient.getInstance().create(ApiService.class)
                .submitBatchRequest(1, Arrays.asList(bet)).blockingFirst().code);
        for (long end = System.currentTimeMillis() + 90000; !wonBy(guest); Thread.sleep(1000)) {
            assertTrue("the period has not been drawn", System.currentTimeMillis() < end);
        }
        SwipeRefreshLayout refresh = home.getView().findViewById(R.id.srl_container);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        View winners = home.getView().findViewById(R.id.lv_lot_lucky);
        Host.until(() -> Host.texts(winners).containsAll(Arrays.asList(guest, "极速时时彩", "19.80元")));
    }

    private static boolean wonBy(String account) {
        for (WinningRecordModel win : LotteryApi.getInstance().getNoticesAndWins().blockingFirst().data.records) {
            if (account.equals(win.userName)) {
                return true;
            }
        }
        return false;
    }

    private static String logInAsNewGuest() {
        BaseResp<SessionModel> session = LotteryApi.getInstance().getSession().blockingFirst();
        AccountProvider.getInstance().setSessionId(session.data.sessionId);
        String guest = "gu" + session.system_time;
        AccountProvider.getInstance().setUserInfo(LotteryApi.getInstance()
                .register(null, guest, "123456", null, null, null, "123456790", null, null).blockingFirst().data);
        return guest;
    }

    /** Taps a tab and draws frames until the pager comes to rest on its page. */
    private static Fragment select(Activity main, int tab, int page) throws Exception {
        ViewPager pager = main.findViewById(R.id.fg_container);
        AtomicBoolean resting = new AtomicBoolean();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                resting.set(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
        main.findViewById(tab).performClick();
        Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        Host.until(() -> {
            pager.computeScroll();
            return resting.get() && pager.getCurrentItem() == page && shown.isResumed();
        });
        return shown;
    }
}
