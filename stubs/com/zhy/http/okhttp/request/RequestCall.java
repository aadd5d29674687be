/*
 * Stand-in for okhttputils' RequestCall (com.zhy:okhttputils, not served by any registry): runs
 * the request on okhttp3's own threads and tells the callback on the main thread, as okhttputils
 * does.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Request request;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Call getCall() {
        return call;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Unlike okhttputils, no onBefore or onAfter is told here; only progress, the file or the
     * error reach the callback.
     */
    public void execute(final FileCallBack callback) {
        // Every call reports id 0; okhttputils reports the id set on its builder, 0 only when none
        // is set.
        final int id = 0;
        call = OkHttpUtils.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call c, final IOException e) {
                sendError(callback, c, e, id);
            }

            @Override
            public void onResponse(final Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        sendError(callback, c, new IOException("Canceled!"), id);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendError(callback, c, new IOException("request failed , reponse's code is : "
                                + response.code()), id);
                        return;
                    }
                    final File file = callback.saveFile(response, id, mainHandler);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(file, id);
                        }
                    });
                } catch (final Exception e) {
                    sendError(callback, c, e, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void sendError(final FileCallBack callback, final Call c, final Exception e, final int id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(c, e, id);
            }
        });
    }
}
