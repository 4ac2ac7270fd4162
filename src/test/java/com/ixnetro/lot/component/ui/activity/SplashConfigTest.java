/*
 * Starts a StubServer with a TLS port, routes `.example` hosts to it through the JVM's default
 * ProxySelector, then fires the app's launch intent twice and checks which activity each launch
 * starts. Host.launch builds the launcher activity, Host.until ticks the main looper until a start
 * is queued, and opened reads that start's class name. Between the two launches the server's
 * cookVersion changes, so its next reply differs. The selector, AppUpdateConfig's platform and the
 * server are all shared by the JVM, so they are restored in finally even when an assertion fails.
 */
package com.ixnetro.lot.component.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.lot.start.Host;
import com.ixnetro.lot.util.AppUpdateConfig;
import com.ixnetro.stubserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher loads the bootstrap config and opens the lottery app, or the recipe
 * shell while the review switch is on. The bootstrap hosts are reached through the stand-in as
 * the device's HTTP proxy, since their names do not resolve here.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashConfigTest {

    @Test
    public void launcherAppliesTheServersDomainsAndFollowsTheReviewSwitch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer bootstrap = new StubServer().start();
        bootstrap.tlsTunnel = true;
        int port;
        // Binding port 0 makes the system pick a free port; the socket is closed at once so
        // startTls can bind that same number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        bootstrap.startTls(port, new File("target/stub-server.p12"));
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.getHost().endsWith(".example")
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            Host.onWifi(app);
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertEquals(MainActivity.class.getName(), opened(app, launcher));
            assertEquals("http://api1.example:" + bootstrap.port() + "/", DomainConfig.getInstance().getPlatformDomain());

            // The server is changed while running, so the next bootstrap reply carries version
            // 1.0.1. The same launcher intent must then open the recipe app's MainActivity instead
            // of the lottery one.
            bootstrap.cookVersion = "1.0.1";
            assertEquals(com.example.administrator.cookman.ui.activity.MainActivity.class.getName(), opened(app, launcher));
        } finally {
            // Restores the JVM-wide selector; without this, later tests in this JVM would keep
            // sending `.example` hosts to a port that shutdown closes.
            ProxySelector.setDefault(system);
            // AppUpdateConfig is a singleton that outlives the test, so the platform it cached
            // during these launches is cleared.
            AppUpdateConfig.getInstance().platform = null;
            bootstrap.shutdown();
        }
    }

    /**
     * Launches the intent and waits, for at most Host.until's 20 s, until some activity start is
     * queued. It then removes that start from the queue and returns its class name, so a second
     * call sees only the next start.
     */
    private static String opened(Application app, Intent launcher) throws Exception {
        Host.launch(launcher);
        Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
