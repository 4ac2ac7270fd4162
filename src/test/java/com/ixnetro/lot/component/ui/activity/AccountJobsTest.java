/*
 * End-to-end Robolectric tests of the account screens, run against the server that `Host.server()`
 * exposes. They cover login form checks and the remembered password, the guest trial, the order of
 * the registration checks, registering through an invite QR picked from the gallery, a configured
 * channel code taking precedence over a scanned one, the agreement text, and being sent to login
 * when the session has expired. Each test starts from `Host.ready()` with AccountProvider cleared.
 * Asynchronous screens are driven with `Host.tap`, and `Host.until`/`Host.toasted` wait for their
 * effects. The next started activity is read from the Robolectric shadow, and each test launches
 * that activity itself.
 */
package com.ixnetro.lot.component.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.lot.R;
import com.ixnetro.lot.start.Host;
import com.ixnetro.lot.util.AppUpdateConfig;
import com.ixnetro.lot.zxing.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Log in, guest, register, register by an invite QR, the agreement, kicked out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.ready();
        AccountProvider.getInstance().clear();
    }

    @After
    public void tearDown() {
        // One test sets `marketChannel` on the AppUpdateConfig singleton, and RegisterActivity2
        // prefills that value, so it is reset to keep later tests from seeing it.
        AppUpdateConfig.getInstance().marketChannel = "";
    }

    @Test
    public void loginChecksTheFormLogsInAndRemembersThePassword() throws Exception {
        // `Host.newAccount` leaves the app logged in as the new account, with the given starting
        // balance (0 here), so the provider is cleared to reach the login screen logged out.
        String account = Host.newAccount("lg", 0);
        AccountProvider.getInstance().clear();
        Activity login = open(LoginActivity2.class);
        // An empty form is refused locally with the username prompt, before any request is made.
        Host.tap(login.findViewById(R.id.btn_login));
        Host.toasted("请输入用户名");

        type(login, R.id.et_username, account);
        type(login, R.id.et_password, "654321");
        Host.tap(login.findViewById(R.id.btn_login));
        // New accounts are created with password 123456 (the one `Host.logIn` is given elsewhere),
        // so 654321 is refused by the server and the app stays logged out.
        Host.toasted("账号或密码错误");
        assertFalse(AccountProvider.getInstance().isLoggedIn());

        type(login, R.id.et_password, "123456");
        // The save-password toggle is tapped before the successful login, so the credentials that
        // get remembered are the ones that worked.
        login.findViewById(R.id.iv_save_password).performClick();
        Host.tap(login.findViewById(R.id.btn_login));
        // On a successful login the screen finishes itself, which is what the test waits for.
        Host.until(login::isFinishing);
        assertEquals(account, AccountProvider.getInstance().getAccount());

        AccountProvider.getInstance().clear();
        Activity again = open(LoginActivity2.class);
        // A new login screen prefills both the account and the password that were saved.
        assertEquals(account, text(again, R.id.et_username));
        assertEquals("123456", text(again, R.id.et_password));
    }

    @Test
    public void guestTrialLogsInAFreshTrialAccount() throws Exception {
        Activity login = open(LoginActivity2.class);
        Host.tap(login.findViewById(R.id.btn_free_try_login));
        Host.until(login::isFinishing);
        assertTrue(AccountProvider.getInstance().isLoggedIn());
        assertTrue(AccountProvider.getInstance().isVisitorAccount());
        // The trial account is named `gu` followed by digits and starts with a balance of 2000.
        assertTrue(AccountProvider.getInstance().getAccount().matches("gu\\d+"));
        assertEquals(2000, AccountProvider.getInstance().getBalance(), 0);
    }

    @Test
    public void registerChecksTheFormAndRegistersWithTheServersFields() throws Exception {
        Activity login = open(LoginActivity2.class);
        Host.tap(login.findViewById(R.id.tv_register));
        // Robolectric records the start without running it, so `Host.launch` creates the register
        // screen from the recorded intent.
        Activity register = Host.launch(shadowOf(app).getNextStartedActivity()).get();
        // The test waits for the form to inflate before it types into it.
        Host.until(() -> register.findViewById(R.id.et_invite_code) != null);
        // Taking `nanoTime` modulo 10^8 and padding with `%08d` gives an 8-digit suffix, for
        // example 42 → `rg00000042`, so each run registers a new name.
        String account = "rg" + String.format("%08d", System.nanoTime() % 100000000L);
        type(register, R.id.et_username, account);
        type(register, R.id.et_password, "abc123");
        type(register, R.id.et_ensure_password, "abc124");
        CheckBox agreement = register.findViewById(R.id.agreement_checkbox);
        agreement.setChecked(false);
        // The passwords also differ at this point, yet the agreement toast appears, so the
        // agreement is checked before the passwords are compared.
        Host.tap(register.findViewById(R.id.btn_register));
        Host.toasted("请阅读并同意《用户服务协议》");

        agreement.setChecked(true);
        Host.tap(register.findViewById(R.id.btn_register));
        Host.toasted("两次输入的密码不一致");

        type(register, R.id.et_ensure_password, "abc123");
        type(register, R.id.et_invite_code, "1234");
        Host.tap(register.findViewById(R.id.btn_register));
        // A 4-digit invite code fails the local rule of at least 8 digits.
        Host.toasted("邀请码不能少于8位数");

        type(register, R.id.et_invite_code, "");
        type(register, R.id.et_username, "demo01");
        // With the invite code emptied, the local checks pass and `demo01` is refused by the
        // server as an existing account.
        Host.tap(register.findViewById(R.id.btn_register));
        Host.toasted("账号已存在");

        type(register, R.id.et_username, account);
        type(register, R.id.et_real_name, "张三");
        Host.tap(register.findViewById(R.id.btn_register));
        Host.until(register::isFinishing);
        assertEquals(account, AccountProvider.getInstance().getAccount());
        // The real name typed into the form comes back as the user's `username` field.
        assertEquals("张三", AccountProvider.getInstance().getUser().username);
    }

    @Test
    public void scanningAnInviteQrFromTheGalleryRegistersWithItsCode() throws Exception {
        Activity main = Host.run(app, new Intent(app, MainActivity.class));
        main.findViewById(R.id.tv_home_scan).performClick();
        Intent scan = shadowOf(app).getNextStartedActivity();
        CaptureActivity capture = (CaptureActivity) Host.launch(scan).get();
        capture.findViewById(R.id.tv_photo).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The URI is only a key: the content resolver shadow below maps it to the generated PNG.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The QR holds the server's registration URL with the invite code in its `c` parameter.
        byte[] png = qrPng(Host.server().url() + "mobile/register.html?c=23456789");
        // A new stream is supplied on each open, so the capture screen can read the image more
        // than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png));
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Host.until(capture::isFinishing);

        // The capture screen's result is handed to the main screen by hand through the shadow, and
        // main then starts registration.
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Intent registration = shadowOf(app).getNextStartedActivity();
        // The main screen takes the `c` value out of the scanned URL and passes it as the
        // `key_invite_code` extra.
        assertEquals("23456789", registration.getStringExtra("key_invite_code"));
        Activity register = Host.launch(registration).get();
        Host.until(() -> register.findViewById(R.id.et_invite_code) != null);
        assertEquals("23456789", text(register, R.id.et_invite_code));
        // A code that arrives by scan fills the field and disables it.
        assertFalse(register.findViewById(R.id.et_invite_code).isEnabled());
        String account = "qr" + String.format("%08d", System.nanoTime() % 100000000L);
        type(register, R.id.et_username, account);
        type(register, R.id.et_password, "abc123");
        type(register, R.id.et_ensure_password, "abc123");
        Host.tap(register.findViewById(R.id.btn_register));
        Host.until(register::isFinishing);
        // The server's `accounts` map is read by reflection to confirm the invite stored with the
        // new account.
        Object registered = ReflectionHelpers.<Map<String, Object>>getField(Host.server(), "accounts").get(account);
        assertEquals("23456789", ReflectionHelpers.getField(registered, "invite"));
    }

    @Test
    public void theConfigsChannelCodeWinsOverAScannedOne() throws Exception {
        AppUpdateConfig.getInstance().marketChannel = "34567890";
        // The scanned code is passed in the extra, while the config holds a different one.
        Activity register = Host.launch(new Intent(app, RegisterActivity2.class).putExtra("key_invite_code", "23456789")).get();
        Host.until(() -> register.findViewById(R.id.et_invite_code) != null);
        // The field shows the config's channel code rather than the code from the intent.
        assertEquals("34567890", text(register, R.id.et_invite_code));
    }

    @Test
    public void theAgreementShowsTheLegalText() throws Exception {
        Activity register = open(RegisterActivity2.class);
        register.findViewById(R.id.tv_agreement).performClick();
        Activity agreement = Host.launch(shadowOf(app).getNextStartedActivity()).get();
        // The legal text loads asynchronously, so the test polls until the text view starts with
        // the agreement heading.
        Host.until(() -> text(agreement, R.id.law_attention).startsWith("彩票 用户协议"));
    }

    @Test
    public void anExpiredSessionSendsToLoginAsKickedOut() throws Exception {
        // The account is created and logged in, which gives the app a session to expire.
        Host.newAccount("kk", 0);
        String session = AccountProvider.getInstance().getSessionId();
        Activity main = Host.run(app, new Intent(app, MainActivity.class));
        // Zeroing the second value of the server's record for this session makes it expired on the
        // server, while the app still holds it.
        ReflectionHelpers.<Map<String, long[]>>getField(Host.server(), "sessions").get(session)[1] = 0;
        main.findViewById(R.id.rl_nav_own).performClick();
        Host.until(() -> main.findViewById(R.id.container_balance_reload) != null);
        // Reloading the balance sends a request with the expired session.
        Host.tap(main.findViewById(R.id.container_balance_reload));
        Host.until(() -> !AccountProvider.getInstance().isLoggedIn());
        Intent kicked = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity2.class.getName(), kicked.getComponent().getClassName());
        // The app logs out and starts LoginActivity2 with `is_kick_out` set.
        assertTrue(kicked.getBooleanExtra("is_kick_out", false));
        // The login screen opened this way still offers the free trial entry.
        assertTrue(Host.screenTexts(Host.launch(kicked).get()).contains("免费试玩"));
    }

    private Activity open(Class<? extends Activity> type) throws Exception {
        return Host.launch(new Intent(app, type)).get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Each module of the 300×300 ZXing matrix becomes a pixel, black where the matrix is set and
     * white elsewhere, and ImageIO writes the image as PNG bytes for the content resolver to
     * serve.
     */
    private static byte[] qrPng(String content) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
