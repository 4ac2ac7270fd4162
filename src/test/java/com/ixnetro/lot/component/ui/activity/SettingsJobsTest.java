/*
 * Checks the tasks under the settings page, each reached by clicking a row of SettingActivity and
 * launching the intent it starts. Before every test the local account is cleared, a new account is
 * created through Host.newAccount, and the settings screen is launched. Results are read from the
 * screen and toasts, from the current user fetched through LotteryApi, and from fields of the
 * StubServer.
 */
package com.ixnetro.lot.component.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.dialog.AvatarDialog;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.start.Host;
import com.ixnetro.lot.util.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings tasks, each entered from the settings page the my page opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private Application app;
    /**
     * Kept so the password test can log in again under the same name.
     */
    private String account;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        app = Host.ready();
        AccountProvider.getInstance().clear();
        account = Host.newAccount("st", 0);
        settings = Host.launch(new Intent(app, SettingActivity.class)).get();
    }

    @Test
    public void logOutEndsTheSessionAndOpensLogin() throws Exception {
        // Read before logging out, because logout clears it locally.
        String session = AccountProvider.getInstance().getSessionId();
        settings.findViewById(R.id.tv_exit).performClick();
        assertEquals(LoginActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AccountProvider.getInstance().isLoggedIn());
        // The server's private session map is read by reflection; the wait covers a logout request
        // that completes after the click.
        Map<String, long[]> sessions = ReflectionHelpers.getField(Host.server(), "sessions");
        Host.until(() -> !sessions.containsKey(session));
    }

    @Test
    public void aboutUsShowsTheAppsText() throws Exception {
        Activity about = open(R.id.rl_about_us);
        Host.until(() -> text(about, R.id.tv_about_us).contains("彩票 是一款彩票应用"));
        assertTrue(text(about, R.id.tv_about_us).contains("在线客服"));
        // The version label is "V" followed by the app's version name.
        assertEquals("V" + AppUtils.getVersionName(about), text(about, R.id.tv_version));
    }

    @Test
    public void personalInfoSetsTheRealNameAndTheAvatar() throws Exception {
        settings.findViewById(R.id.rl_user).performClick();
        Activity person = Host.launch(shadowOf(app).getNextStartedActivity()).get();
        person.findViewById(R.id.tv_p_realname).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        Activity update = Host.launch(edit).get();
        EditText field = update.findViewById(R.id.et_user_info);
        assertEquals("请输入您的真实姓名", field.getHint().toString());
        field.setText("Li");
        update.findViewById(R.id.btn_confirm).performClick();
        // "Li" is rejected because the name must be 2 to 15 Chinese characters.
        Host.toasted("真实姓名由2-15个中文组成");
        field.setText("张三");
        update.findViewById(R.id.btn_confirm).performClick();
        Host.until(update::isFinishing);
        // The server keeps the real name in the user's username field.
        assertEquals("张三", LotteryApi.getInstance().getCurrentUser().blockingFirst().data.username);
        // The edit screen's result is delivered to the info screen by hand, which then shows the
        // masked name: "张三" becomes "张*".
        shadowOf(person).receiveResult(edit, Activity.RESULT_OK, null);
        Host.until(() -> "张*".equals(text(person, R.id.tv_p_realname)));

        person.findViewById(R.id.iv_avatar).performClick();
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof AvatarDialog);
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.rv_avatar);
        Host.until(() -> grid.getChildCount() > 3);
        // Picking the fourth avatar, index 3, stores "3" as the user's avatar.
        grid.getChildAt(3).performClick();
        Host.toasted("操作成功!");
        assertEquals("3", LotteryApi.getInstance().getCurrentUser().blockingFirst().data.avatar);
    }

    @Test
    public void changingThePasswordsChecksTheFieldsAndTheNewOneLogsIn() throws Exception {
        Activity security = open(R.id.rl_security);
        Host.until(() -> security.findViewById(R.id.btn_modify_trade_ok) != null);
        // With every field empty, the first check to fail is the one on the old password.
        security.findViewById(R.id.btn_modify_trade_ok).performClick();
        Host.toasted("旧密码不能为空");
        type(security, R.id.et_old_login_pwd, "123456");
        security.findViewById(R.id.btn_modify_login_ok).performClick();
        Host.toasted("新密码不能为空");
        type(security, R.id.et_new_login_pwd, "abc1234");
        type(security, R.id.et_confirm_login_pwd, "abc1235");
        security.findViewById(R.id.btn_modify_login_ok).performClick();
        Host.toasted("两次输入的新密码不一致");

        type(security, R.id.et_confirm_login_pwd, "abc1234");
        security.findViewById(R.id.btn_modify_login_ok).performClick();
        Host.until(security::isFinishing);
        // Clearing the local account makes logIn authenticate with the new password rather than
        // reuse the session.
        AccountProvider.getInstance().clear();
        Host.logIn(account, "abc1234");
        assertEquals(account, AccountProvider.getInstance().getAccount());
    }

    @Test
    public void alertSwitchesAreKept() throws Exception {
        Activity alerts = open(R.id.rl_alert_setting);
        Switch shake = alerts.findViewById(R.id.switch_shake);
        assertTrue(shake.isChecked());
        shake.performClick();
        // Relaunching the same intent reads the switches back: shake stays off and plan keeps its
        // checked state.
        Activity again = Host.launch(alerts.getIntent()).get();
        assertFalse(((Switch) again.findViewById(R.id.switch_shake)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch_plan)).isChecked());
    }

    @Test
    public void clearingTheCacheEmptiesItAndShowsItsSize() throws Exception {
        File cached = new File(app.getCacheDir(), "picture.bin");
        // 4096 bytes make the cache size non-zero.
        Files.write(cached.toPath(), new byte[4096]);
        // The screen is relaunched after the file is written, so the size it shows includes the
        // file.
        settings = Host.launch(new Intent(app, SettingActivity.class)).get();
        assertFalse("0.0B".equals(text(settings, R.id.tv_cache_size)));
        settings.findViewById(R.id.rl_clear_cache).performClick();
        // The cleared size displays as "0.0B", and the file must be gone.
        Host.until(() -> "0.0B".equals(text(settings, R.id.tv_cache_size)));
        assertFalse(cached.exists());
    }

    private Activity open(int row) throws Exception {
        settings.findViewById(row).performClick();
        // Launches the screen the clicked row started.
        return Host.launch(shadowOf(app).getNextStartedActivity()).get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
