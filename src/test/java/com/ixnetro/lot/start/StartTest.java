package com.ixnetro.lot.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.BuyHallActivity;
import com.ixnetro.lot.component.ui.activity.FixLeakActivity;
import com.ixnetro.lot.component.ui.activity.LoginActivity2;
import com.ixnetro.lot.component.ui.activity.MainActivity;
import com.ixnetro.lot.component.ui.activity.SplashActivity;
import com.ixnetro.lot.component.ui.dialog.SnippetDialog;
import com.ixnetro.lot.component.ui.home.BuyHallFragment;
import com.ixnetro.lot.component.ui.home.DiscountFragment;
import com.ixnetro.lot.component.ui.home.HomeFragment;
import com.ixnetro.lot.component.ui.home.LotteryHallFragment;
import com.ixnetro.lot.component.ui.home.OwnFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start against the stand-in server: the launcher through the manifest's application class,
 * the splash screens' retry/exit dialog, and the main screen's five tabs with the chat room closed
 * and open. Run without jdk.net.hosts.file, so the splash screens' bootstrap hosts do not resolve.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.pointAt(app, Host.server().url());
        // A fresh install: no account from an earlier test in this JVM.
        AccountProvider.getInstance().clear();
    }

    @Test
    public void launcherReachesMainShowingTheServersLotteriesOnTheLotteriesTab() throws Exception {
        Host.server().chatRoomStatus = "open";
        Host.onWifi(app);
        Activity screen = Host.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(MainActivity.class, screen.getClass());

        Fragment tab = select(screen, R.id.rl_nav_buy, 1, BuyHallFragment.class);
        List<String> names = Arrays.asList("极速时时彩", "北京赛车", "江苏快三", "香港六合彩", "竞彩足球");
        Host.until(() -> Host.texts(tab.getView()).containsAll(names));
    }

    @Test
    public void splashesShowTheRetryExitDialogWhenTheyCannotGoOn() throws Exception {
        // The launcher asks for Wi-Fi; on mobile data it shows the dialog without a request.
        Activity splash2 = Host.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        SnippetDialog dialog = (SnippetDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Host.screenTexts(splash2).containsAll(Arrays.asList("请检查网络配置，如有其它问题，请联系客服", "退出", "重试")));
        dialog.findViewById(R.id.tv_sni_cancel).performClick();
        assertEquals(FixLeakActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash2.isFinishing());

        // SplashActivity shows it once every bootstrap url has failed; retry asks them all again.
        Host.onWifi(app);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.until(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        SnippetDialog failed = (SnippetDialog) ShadowDialog.getLatestDialog();
        failed.findViewById(R.id.tv_sni_confirm).performClick();
        assertTrue(!failed.isShowing());
        Host.until(() -> ShadowDialog.getLatestDialog() != failed && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void tabsWithTheChatRoomClosed() throws Exception {
        Host.server().chatRoomStatus = "close";
        Host.onWifi(app);
        Activity main = Host.run(app, new Intent(app, MainActivity.class));
        select(main, R.id.rl_nav_buy, 1, BuyHallFragment.class);
        select(main, R.id.rl_nav_med, 2, LotteryHallFragment.class);
        select(main, R.id.rl_nav_msg, 3, DiscountFragment.class);
        select(main, R.id.rl_nav_home, 0, HomeFragment.class);
        // My page needs an account: logged out it opens the login screen and stays where it was.
        main.findViewById(R.id.rl_nav_own).performClick();
        assertEquals(LoginActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.fg_container)).getCurrentItem());
    }

    @Test
    public void tabsWithTheChatRoomOpenedByTheServer() throws Exception {
        Host.server().chatRoomStatus = "open";
        Host.onWifi(app);
        Host.logIn("demo01", "123456");
        Activity main = Host.run(app, new Intent(app, MainActivity.class));
        assertEquals("聊天室", ((TextView) main.findViewById(R.id.tv_nav_med)).getText().toString());
        assertEquals("开奖", ((TextView) main.findViewById(R.id.tv_nav_msg)).getText().toString());
        select(main, R.id.rl_nav_buy, 1, BuyHallFragment.class);
        select(main, R.id.rl_nav_msg, 3, LotteryHallFragment.class);
        select(main, R.id.rl_nav_own, 4, OwnFragment.class);
        // The chat tab opens the lottery hall's chat page instead of a page of its own.
        main.findViewById(R.id.rl_nav_med).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(BuyHallActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("position", 0));
        assertEquals(4, ((ViewPager) main.findViewById(R.id.fg_container)).getCurrentItem());
    }

    /** Taps a bottom-bar tab and checks that its page shows the fragment expected there. */
    private static Fragment select(Activity main, int tab, int page, Class<? extends Fragment> type) throws Exception {
        main.findViewById(tab).performClick();
        ViewPager pager = main.findViewById(R.id.fg_container);
        Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        Host.until(() -> pager.getCurrentItem() == page && shown.isResumed() && shown.getUserVisibleHint());
        assertEquals(type, shown.getClass());
        assertTrue(shown.getView().isShown());
        return shown;
    }
}
