package com.sms.nice.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sms.nice.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The plugin host keeps what it installed for the whole run: the failed install runs before the one that succeeds.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class GifDownLoadIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    /**
     * Each test gets a new instance, so server is null in the test that never serves anything.
     * stop(0) frees the port without waiting.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void downloadsThePluginAndInstallsIt() throws Exception {
        // The resource is resolved next to this test class's package.
        serve(read(getClass().getResourceAsStream("KKSMSGifPlugin.zip")));

        startService();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GifDownLoadIntentService.isPluginInstalled();
            }
        });

        assertTrue(GifDownLoadIntentService.getPluginPath().startsWith(FileUtils.getRootPath()));
        assertTrue(GifDownLoadIntentService.isPluginFileReady());
        assertEquals(app.getString(R.string.gif_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failsAfterTheRetriesWhenTheServerIsDown() throws Exception {
        // Port 0 picks a free port. Closing the socket right away means nothing listens there, so
        // every try is refused.
        ServerSocket down = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        down.close();
        pointAt(down.getLocalPort());

        startService();
        waitForFailedNotification();
        // each try tells "preparing" once
        assertEquals(3, ShadowToast.shownToastCount());
    }

    /**
     * This name sorts before downloadsThePluginAndInstallsIt ('A' before 'T'), so this failed
     * install runs first, as the class comment requires. Renaming either test can break that
     * order.
     */
    @Test
    public void downloadsAgainWhenThePackageDoesNotInstall() throws Exception {
        // The body downloads fine but is no package, so each install fails and the service tries
        // again. Like the refused connection, it ends after 3 tries.
        serve("PK not a package".getBytes());

        startService();
        waitForFailedNotification();
        assertEquals(3, ShadowToast.shownToastCount());
    }

    private void serve(final byte[] body) throws IOException {
        // Port 0 picks a free port. A backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The length is announced up front, so the whole body must be written before the
                // close.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        pointAt(server.getAddress().getPort());
    }

    private void pointAt(int port) {
        // commit writes before returning, so the service sees the URL as soon as it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(GifDownLoadIntentService.PREF_KEY_DOWNLOAD_URL,
                        "http://127.0.0.1:" + port + "/KKSMSGifPlugin.zip").commit();
    }

    private static void startService() {
        // The work finishes asynchronously, so callers poll with waitFor.
        Robolectric.buildService(GifDownLoadIntentService.class).create().startCommand(0, 1);
    }

    private void waitForFailedNotification() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification n = shadowOf(nm).getNotification(85287217);
                return n != null && app.getString(R.string.gif_failed)
                        .equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
            }
        });
    }

    /**
     * Polls for up to 10 s and fails with "timed out" after that. Each round idles the main
     * looper, so toasts and notifications posted there actually happen. The last idle flushes
     * whatever the final step posted.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads to end of stream and closes it. An exception on the way leaves the stream open.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
