package com.zhy.http.okhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.callback.FileCallBack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsDownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadsTheFileAndReportsFullProgress() throws Exception {
        final byte[] body = new byte[10000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plugin.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, body.length);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        final File[] done = new File[1];
        final float[] progress = new float[1];
        try {
            String dir = tmp.getRoot().getPath() + "/gif/";
            OkHttpUtils.get().url("http://127.0.0.1:" + server.getAddress().getPort() + "/plugin.zip").build()
                    .execute(new FileCallBack(dir, "KKSMSGifPlugin.zip") {
                        @Override
                        public void onResponse(File response, int id) {
                            done[0] = response;
                        }

                        @Override
                        public void inProgress(float p, long total, int id) {
                            progress[0] = p;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            throw new AssertionError(e);
                        }
                    });
            long end = System.currentTimeMillis() + 10000;
            while (done[0] == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        assertEquals(new File(tmp.getRoot(), "gif/KKSMSGifPlugin.zip"), done[0]);
        assertArrayEquals(body, Files.readAllBytes(done[0].toPath()));
        assertEquals(1f, progress[0], 0f);
    }
}
