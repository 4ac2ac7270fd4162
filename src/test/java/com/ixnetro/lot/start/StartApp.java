package com.ixnetro.lot.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.ixnetro.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the program in its host, Robolectric, against the stand-in server. It starts the
 * server, points the app's stored domains at it, puts the device on Wi-Fi, launches the manifest's
 * MAIN/LAUNCHER activity (the manifest's application class is created first, as on a device),
 * follows the activities the app starts, runs the main looper until the screen settles, then prints
 * the texts on screen and writes a PNG of it.
 * Not a test (its name keeps it out of the test run); run it by name:
 * mvn -o -B test -Dtest=StartApp -Djdk.net.hosts.file=target/start-hosts
 * With jdk.net.hosts.file the host names written in the code resolve to this machine and the server
 * also answers HTTPS on start.httpsPort (443). Other properties: start.activity (an activity class
 * to launch instead of the launcher), start.png (target/start.png), start.timeout (seconds, 30).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final long SETTLED_MS = 2000;

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer().start();
        try {
            String hosts = System.getProperty("jdk.net.hosts.file");
            if (hosts != null) {
                StubServer.writeHostsFile(new File(hosts));
                try {
                    server.startTls(Integer.getInteger("start.httpsPort", 443), new File("target/stub-server.p12"));
                } catch (Exception e) {
                    System.out.println("== no HTTPS for the bootstrap hosts: " + e);
                }
            }
            Application app = RuntimeEnvironment.getApplication();
            pointAt(app, server.url());
            onWifi(app);
            Activity screen = run(app, launchIntent(app));
            String png = System.getProperty("start.png", "target/start.png");
            System.out.println("== " + screen.getClass().getName());
            for (View window : windows(screen)) {
                for (String text : texts(window)) {
                    System.out.println(text);
                }
            }
            savePng(screen, new File(png));
            System.out.println("== screen saved to " + png);
        } finally {
            server.shutdown();
        }
    }

    /** The settings DomainConfig reads: stored domains win over the defaults written in the code. */
    private static void pointAt(Application app, String url) {
        String base = url.substring(0, url.length() - 1);
        app.getSharedPreferences("sp_lot", Context.MODE_PRIVATE).edit()
                .putString("key_platform_domain", url)
                .putString("key_message_domain", base)
                .putString("key_message_ws_domain", base.replace("http://", "ws://") + "/websocket/")
                .putString("key_file_domain", base)
                .commit();
    }

    private static void onWifi(Application app) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    private static Intent launchIntent(Application app) {
        String name = System.getProperty("start.activity", "");
        if (!name.isEmpty()) {
            return new Intent(Intent.ACTION_MAIN).setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        }
        return intent;
    }

    /**
     * Launches the intent's activity and each activity the app starts after it, destroying those
     * that finish, until the screen shows the same texts (ticking digits aside) for SETTLED_MS.
     */
    private static Activity run(Application app, Intent intent) throws Exception {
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
            List<String> texts = new ArrayList<>();
            for (View window : windows(top.get())) {
                texts.addAll(texts(window));
            }
            String now = String.join("\n", texts).replaceAll("\\d", "#");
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
    private static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * The windows on screen, bottom first: the activity's decor view, then its dialogs and popups
     * (windows left by activities that are gone are not shown, as on a device).
     */
    private static List<View> windows(Activity screen) {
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

    private static List<String> texts(View view) {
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

    /** Draws every window where its gravity puts it on the screen, dimming behind dialogs. */
    private static void savePng(Activity screen, File file) throws Exception {
        DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Rect display = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (View window : windows(screen)) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Rect frame = new Rect();
            Gravity.apply(params.gravity == 0 ? Gravity.TOP | Gravity.START : params.gravity,
                    window.getWidth(), window.getHeight(), display, params.x, params.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
