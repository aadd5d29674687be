/*
 * Stores and reads the chosen skin in a shared preferences file opened with MODE_MULTI_PROCESS.
 * The package name and the skin index, kept as a string, are saved together, and each getter
 * returns a caller-supplied default when nothing is stored.
 */
package com.sms.nice.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SkinPrefs {
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("SKIN_PREF_FILE", Context.MODE_MULTI_PROCESS);
    }

    public static void saveSkin(Context context, int index, String packageName) {
        // An empty or null package name writes nothing, including the index.
        if(!TextUtils.isEmpty(packageName)) {
            SharedPreferences p = getPrefs(context);
            p.edit().putString("pref_current_package_key", packageName).commit();
            p.edit().putString("pref_key_theme_skin", index + "").commit();
        }
    }

    public static String getSavedPackage(Context context, String defaultPackage) {
        return getPrefs(context).getString("pref_current_package_key", defaultPackage);
    }

    public static String getSavedSkinId(Context context, String packageName) {

        // The caller's packageName is only the default, returned when no skin index has been
        // saved.
        String packageIndex = getPrefs(context).getString("pref_key_theme_skin", packageName);
        return packageIndex;
    }
}
