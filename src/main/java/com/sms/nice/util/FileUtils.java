package com.sms.nice.util;

import android.content.Context;

import com.sms.nice.MmsApp;

import java.io.File;

/**
 * Where the app keeps its files: the app's folder on external storage (its internal files folder
 * when no external storage is mounted). Paths ending in a folder end with "/", the storage dir
 * does not: callers append "/name".
 */
public class FileUtils {

    public static String getExternalStoragePath() {
        Context context = MmsApp.getContext();
        // getExternalFilesDir returns null when external storage is unavailable.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Ends in "/", so names are appended directly.
        return dir.getAbsolutePath() + "/";
    }

    public static String getRootPath() {
        return getExternalStoragePath();
    }

    /**
     * Wallpapers (inbox_ui.png, conversation_ui.png) are written and looked for here.
     */
    public static String getStorageDir() {
        // No trailing "/", so callers add "/inbox_ui.png". The folder is not created here.
        return getRootPath() + "wallpaper";
    }

    public static String getWallpaperDir() {
        return getStorageDir();
    }
}
