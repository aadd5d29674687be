/*
 * Stand-in for the obrivio ad SDK's AdUtil (the SDK is not served by any registry): the SDK's
 * preference files, the network check and the on-screen check of an ad view.
 */
package com.obrivio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

public class AdUtil {

    public static SharedPreferences getSettingsSharedPreferences(Context ctx) {
        return getSharedPreferences("sharedpreferences_obrivio_settings", ctx);
    }

    public static SharedPreferences getSharedPreferences(String name, Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean isNetworkOK(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the view is shown and part of it lies on screen. */
    public static boolean isVisibleOnTree(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }
}
