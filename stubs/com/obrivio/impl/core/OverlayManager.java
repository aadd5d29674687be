/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): the full-screen overlay
 * windows NativeAdLoader shows while a clicked offer resolves.
 */
package com.obrivio.impl.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class OverlayManager {
    private static OverlayManager instance;

    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    public final Map<String, View> views = new HashMap<String, View>();
    public ViewGroup currentView;

    private OverlayManager(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized OverlayManager getInstance(Context context) {
        if (instance == null) {
            instance = new OverlayManager(context);
        }
        return instance;
    }

    public void dismiss(String key) {
        View view = views.remove(key);
        if (view != null) {
            try {
                windowManager.removeView(view);
            } catch (RuntimeException ignored) {
                // not attached
            }
        }
    }

    public static class Gravity {
        public static final int CENTER = android.view.Gravity.CENTER;
    }
}
