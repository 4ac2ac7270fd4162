package com.ixnetro.lot.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.ixnetro.base.http.ApiClient;
import com.ixnetro.base.model.BaseResp;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.lot.model.SessionModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's side of a run, shared by the start and the tests: the stand-in server, the settings
 * that point the app at it, the network, launching activities as Android does, the screen's texts.
 */
public final class Host {

    private static final long SETTLED_MS = 2000;
    private static StubServer server;

    private Host() {
    }

    /** One stand-in server for all the tests of this JVM, started on first use. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer().start();
        }
        return server;
    }

    /** The application pointed at the stand-in server and on Wi-Fi, as the job tests start. */
    public static Application ready() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pointAt(app, server().url());
        onWifi(app);
        return app;
    }

    /** The settings DomainConfig reads: stored domains win over the defaults written in the code. */
    public static void pointAt(Application app, String url) {
        String base = url.substring(0, url.length() - 1);
        app.getSharedPreferences("sp_lot", Context.MODE_PRIVATE).edit()
                .putString("key_platform_domain", url)
                .putString("key_message_domain", base)
                .putString("key_message_ws_domain", base.replace("http://", "ws://") + "/websocket/")
                .putString("key_file_domain", base)
                .commit();
        // As in a new process, the domains are read afresh: an earlier test in this JVM may have
        // filled DomainConfig's cache and built ApiClient's Retrofits.
        for (String field : new String[]{"platformDomain", "messageDomain", "messageWsDomain", "fileDomain"}) {
            ReflectionHelpers.setField(DomainConfig.getInstance(), field, "");
        }
        ReflectionHelpers.callInstanceMethod(ApiClient.getInstance(), "initRetrofit");
        ReflectionHelpers.callInstanceMethod(ApiClient.getInstance(), "initMessageRetrofit");
    }

    public static void onWifi(Application app) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /**
     * Launches the intent's activity and each activity the app starts after it, destroying those
     * that finish, until the screen shows the same texts (ticking digits aside) for SETTLED_MS.
     */
    public static Activity run(Application app, Intent intent) throws Exception {
        ActivityController<? extends Activity> top = launch(intent);
        long deadline = System.currentTimeMillis() + 1000L * Integer.getInteger("start.timeout", 30);
        String shown = null;
        long shownSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                top.pause();
                ActivityController<? extends Activity> previous = top;
                top = launch(next);
                previous.stop();
                previous.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
                shown = null;
                continue;
            }
            String now = String.join("\n", screenTexts(top.get())).replaceAll("\\d", "#");
            if (!now.equals(shown)) {
                shown = now;
                shownSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - shownSince >= SETTLED_MS) {
                break;
            }
        }
        return top.get();
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * The windows on screen, bottom first: the activity's decor view, then its dialogs and popups
     * (windows left by activities that are gone are not shown, as on a device).
     */
    public static List<View> windows(Activity screen) {
        List<View> shown = new ArrayList<>();
        shown.add(screen.getWindow().getDecorView());
        for (View view : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            Context context = view.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (view.isShown() && !shown.contains(view) && (context == screen || !(context instanceof Activity))) {
                shown.add(view);
            }
        }
        return shown;
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Runs the main looper on until the condition holds; fails after 20 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the screen did not get there in 20 s");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The texts on the activity's screen, its dialogs included. */
    public static List<String> screenTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        for (View window : windows(screen)) {
            texts.addAll(texts(window));
        }
        return texts;
    }

    /** Logs in as LoginActivity2 does: a session first, then the account on it. */
    public static void logIn(String account, String password) {
        BaseResp<SessionModel> session = LotteryApi.getInstance().getSession().blockingFirst();
        AccountProvider.getInstance().setSessionId(session.data.sessionId);
        AccountProvider.getInstance().setUserInfo(LotteryApi.getInstance().login(account, password).blockingFirst().data);
    }

    /**
     * Registers a new formal account (password 123456) with the given balance on the stand-in, as
     * RegisterActivity2 does, and stays logged in as it; returns its name, the prefix and eight digits.
     */
    public static String newAccount(String prefix, double balance) throws Exception {
        String account = prefix + String.format("%08d", System.nanoTime() % 100000000L);
        server().openingBalance = balance;
        try {
            AccountProvider.getInstance().setSessionId(LotteryApi.getInstance().getSession().blockingFirst().data.sessionId);
            AccountProvider.getInstance().setUserInfo(LotteryApi.getInstance()
                    .register(null, account, "123456", null, null, null, null, null, null).blockingFirst().data);
        } finally {
            server().openingBalance = 0;
        }
        return account;
    }

    /** Taps a view once the app's half-second double-tap guard (ClickListener) has passed. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** Runs the main looper on until the latest toast shows the text; fails after 20 s. */
    public static void toasted(String text) throws InterruptedException {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
