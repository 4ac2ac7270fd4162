package com.ixnetro.lot.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ixnetro.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
            Host.pointAt(app, server.url());
            Host.onWifi(app);
            Activity screen = Host.run(app, launchIntent(app));
            String png = System.getProperty("start.png", "target/start.png");
            System.out.println("== " + screen.getClass().getName());
            for (String text : Host.screenTexts(screen)) {
                System.out.println(text);
            }
            savePng(screen, new File(png));
            System.out.println("== screen saved to " + png);
        } finally {
            server.shutdown();
        }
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

    /** Draws every window where its gravity puts it on the screen, dimming behind dialogs. */
    private static void savePng(Activity screen, File file) throws Exception {
        DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Rect display = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (View window : Host.windows(screen)) {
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
