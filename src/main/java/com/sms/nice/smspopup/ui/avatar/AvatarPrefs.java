/*
 * Stores an avatar's on-screen position as two integers in the default shared preferences and
 * reads them back, and looks up the status bar height in pixels by reflection.
 */
package com.sms.nice.smspopup.ui.avatar;

import android.content.Context;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

public class AvatarPrefs {

    public static void savePosition(Context c, int x, int y) {
        // Zero or negative coordinates are ignored, so this method never stores them.
        if (x <= 0 || y <= 0) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(c).edit().putInt("PREF_AVATAR_POSITION_X", x).commit();
        PreferenceManager.getDefaultSharedPreferences(c).edit().putInt("PREF_AVATAR_POSITION_Y", y).commit();
    }

    public static int[] loadPosition(Context c) {
        // A missing key reads as 0, so {0, 0} means no position was saved.
        int[] pos = {
                PreferenceManager.getDefaultSharedPreferences(c).getInt("PREF_AVATAR_POSITION_X", 0),
                PreferenceManager.getDefaultSharedPreferences(c).getInt("PREF_AVATAR_POSITION_Y", 0)
        };
        return pos;
    }

    /**
     * Get status bar height
     *
     * @param context context
     * @return height
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c;
        Object obj;
        Field field;
        int x;
        int statusBarHeight = 0;
        try {
            // The resource id comes from a field of an internal dimen class and is then converted
            // to pixels; any exception leaves the height at 0.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}
