/*
 * Registers a fresh account with zero balance, opens MainActivity and taps the my tab. It then
 * checks the header's texts, the avatar's height in pixels, and that the balance sits in the top
 * half of the window.
 */
package com.ixnetro.lot.component.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.MainActivity;
import com.ixnetro.lot.start.Host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The my page's header. */
@RunWith(RobolectricTestRunner.class)
public class OwnPageTest {

    @Test
    public void myPageShowsAccountLevelAndBalanceOnTheFirstScreen() throws Exception {
        Application app = Host.ready();
        // Clears any login left by an earlier test in this JVM, so the header can only show the
        // account created next.
        AccountProvider.getInstance().clear();
        String account = Host.newAccount("my", 0);
        Activity main = Host.run(app, new Intent(app, MainActivity.class));
        main.findViewById(R.id.rl_nav_own).performClick();
        Host.until(() -> Host.screenTexts(main).contains(account));
        assertTrue(Host.screenTexts(main).containsAll(Arrays.asList("会员", "V1", "V2", "¥  0.00", "刷新余额", "充值", "提现", "设置")));

        View avatar = main.findViewById(R.id.imv_header_photo);
        // Converts 56 dp to pixels with rounding: 56 px at density 1.0, and 168 px at density 3.0.
        assertEquals(Math.round(56 * app.getResources().getDisplayMetrics().density), avatar.getHeight());
        int[] balance = new int[2];
        main.findViewById(R.id.tv_header_balance).getLocationInWindow(balance);
        // The balance's top edge must lie above the window's middle, so the balance is visible
        // without scrolling.
        assertTrue(balance[1] < main.getWindow().getDecorView().getHeight() / 2);
    }
}
