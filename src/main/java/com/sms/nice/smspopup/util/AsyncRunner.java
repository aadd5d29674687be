package com.sms.nice.smspopup.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread after what is running now: run prepares the runner for the
 * context's main thread, execute queues a callback on it.
 */
public class AsyncRunner {

    public interface Callback2 {
        void onReady();
    }

    /**
     * The handler is created once and shared. Both paths give a handler on the main looper.
     */
    private static Handler handler;

    public static synchronized void run(Context context) {
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
    }

    public static void execute(final Callback2 callback) {
        Handler h;
        synchronized (AsyncRunner.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            h = handler;
        }
        // The callback is always posted, never run inline, even when execute is called on the main
        // thread.
        h.post(new Runnable() {
            @Override
            public void run() {
                callback.onReady();
            }
        });
    }
}
