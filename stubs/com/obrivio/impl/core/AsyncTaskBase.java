/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): the SDK's background
 * task base. warmUp makes sure its main-thread handler exists before the first task.
 */
package com.obrivio.impl.core;

import android.os.Handler;
import android.os.Looper;

public abstract class AsyncTaskBase {
    private static Handler mainHandler;

    public static synchronized void warmUp() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /** Runs the task's answer on the main thread, as the SDK's tasks report. */
    protected static void postResult(Runnable result) {
        warmUp();
        mainHandler.post(result);
    }

    public abstract void execute();
}
