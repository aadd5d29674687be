/*
 * Fetches a JSON theme catalog on a background worker and stores it under a hidden theme
 * directory, along with each theme's preview image. It also maps app package names to installed
 * theme packages through string-array resources. startUpdate reads the stored config_version from
 * default preferences and passes it in the intent. onHandleIntent fetches from the URL preference,
 * or the built-in one, and only when the remote version is at least the passed one does it save
 * the version, raw text and icons, then send a local broadcast. readConfig and getIconPath resolve
 * through getThemeDir, so they find what the worker wrote.
 */
package com.sms.nice.store;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.sms.nice.R;
import com.sms.nice.util.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeConfigService extends IntentService{

    /**
     * Intent action answered by activities of theme packages; both findThemePackage and
     * queryThemeActivities query with it.
     */
    public static String themeAction = "com.smskk.theme.action";
    private final static String CONFIG_URL = "http://themes.example/theme/theme_config.txt";

    /**
     * Serves as both the intent extra name and the preference key holding the last saved
     * config_version.
     */
    private final static String KEY_THEME_VERSION = "extra_theme_version";
    /** Setting that points the config fetch at another server; CONFIG_URL when unset. */
    public final static String KEY_CONFIG_URL = "pref_key_theme_config_url";
    /** Local broadcast sent when a new config and its preview icons are saved. */
    public final static String ACTION_CONFIG_SAVED = "com.sms.nice.ACTION_THEME_CONFIG_SAVED";

    public ThemeConfigService () {
        super("ThemeConfigService");
    }

    /**
     * The version is read when the call is made, so updates queued back to back carry the same old
     * version.
     */
    public static void startUpdate(Context context) {
        final int version = getThemeVersion(context);
        final Intent i = new Intent(context, ThemeConfigService.class);
        i.setAction("com.sms.nice.ACTION_GET_THEME_CONFIG");
        i.putExtra(KEY_THEME_VERSION, version);
        context.startService(i);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.sms.nice.ACTION_GET_THEME_CONFIG".equals(action)) {
                try {
                    // A missing extra defaults to 0, so any non-negative remote version passes the
                    // check below.
                    final int oldVersion = intent.getIntExtra(KEY_THEME_VERSION, 0);
                    final String result = HttpFetcher.fetch(PreferenceManager.getDefaultSharedPreferences(this)
                            .getString(KEY_CONFIG_URL, CONFIG_URL), new Bundle());

                    // The fetched text must be one JSON object with an int config_version; a parse
                    // failure falls into the empty catch, so nothing is saved or broadcast.
                    final JSONObject json = new JSONObject(result);
                    int version = json.getInt("config_version");

                    // Equal versions pass too, so rerunning with an unchanged config rewrites the
                    // file and retries icons still missing; with 3 stored, remote 3 proceeds and
                    // remote 2 stops.
                    if (oldVersion <= version) {
                        // The version is stored before the file is written, so if saveConfig
                        // throws, the preference has already advanced.
                        saveThemeVersion(this, version);
                        // Save to local.
                        saveConfig(result);

                        final JSONArray arr = json.getJSONArray("themes");
                        // downloadBitmap catches its own errors, so one bad image does not stop
                        // the loop; a missing "themes" array, though, throws out before the
                        // broadcast.
                        for (int i = 0; i < arr.length(); i++) {
                            final JSONObject obj = arr.getJSONObject(i);
                            final String imageSrc = obj.optString("theme_preview");
                            final String name = obj.optString("theme_name_en");
                            final String packageName = obj.optString("package_name");
                            // Saved under the theme's name, the name ThemeListAdapter reads it by.
                            downloadBitmap(imageSrc, name);
                        }
                        // Sent even when some previews failed to download.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_CONFIG_SAVED));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The second argument only names the saved file. Returns null when that file already exists,
     * when the path leaves the icon directory, or when download or decoding fails; only a fresh
     * successful download returns the bitmap, which is stored re-encoded as PNG at quality 100.
     */
    public static Bitmap downloadBitmap(String url, String packageName) {
        URL file = null;
        Bitmap bm = null;
        InputStream is = null;
        OutputStream os = null;
        File partial = null;
        try {
            final String filename = ThemeConfigService.getIconPath(packageName);
            final File localFile = new File(filename);
            // Checked before anything is created on disk, so names with ".." or separators that
            // resolve elsewhere create nothing.
            if (!isInsideIconDir(localFile)) {
                return null;
            }
            // An existing file counts as cached and is never fetched again, even if the config
            // later points at a different image.
            if (!localFile.exists()) {
                // The file stays marked as partial until a bitmap decodes, so the empty file
                // created below is deleted on any failure and retried on a later run.
                partial = localFile;
                localFile.getParentFile().mkdirs();
                localFile.createNewFile();
                file = new URL(url);
                final HttpURLConnection connection = (HttpURLConnection)file.openConnection();
                connection.setDoInput(true);
                connection.connect();
                is = connection.getInputStream();
                os = new FileOutputStream(localFile);
                // decodeStream yields null for data that is not an image; the file then stays
                // empty and is removed in finally.
                bm = BitmapFactory.decodeStream(is);
                if (bm != null) {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                // Closed here so the PNG is fully written before partial is cleared; the second
                // close in finally then has no effect.
                os.close();
                if (bm != null) {
                    partial = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
            if (partial != null) {
                partial.delete();
            }
        }
        return bm;
    }

    private static boolean isInsideIconDir(File file) throws IOException {
        // The separator is appended so a sibling such as ".theme/icon2/a" is not accepted just
        // because its path shares the prefix ".theme/icon".
        final String base = new File(getThemeDir() + "icon/").getCanonicalPath();
        return file.getCanonicalPath().startsWith(base + File.separator);
    }

    /**
     * FileWriter truncates, so the previous config is replaced wholly rather than appended to.
     */
    private void saveConfig(String content) throws IOException {
        final String filename = getConfigPath();
        final File f = new File(filename);
        if (!f.exists()) {
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(f));
            out.write(content);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Returns only the first line of the saved text, or null for an empty file; throws
     * FileNotFoundException when no config has been saved yet.
     */
    public static String readConfig() throws IOException {
        final String filename = getConfigPath();
        final File f = new File(filename);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(f));
            return br.readLine();
        } finally {
            if (br != null) {
                br.close();
            }
        }
    }

    /**
     * No checks happen here; downloadBitmap rejects names that escape the icon directory.
     */
    public static String getIconPath(String pkg) {
        return getThemeDir() + "icon/" + pkg;
    }

    public static String getConfigPath() {
        return getThemeDir() + "theme_config";
    }

    private static String getThemeDir() {
        return FileUtils.getRootPath() + ".theme/";
    }


    private static int getThemeVersion(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(KEY_THEME_VERSION, 0);
    }

    private static void saveThemeVersion(Context context, int id) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, which is acceptable on the worker thread that calls it.
        prefs.edit().putInt(KEY_THEME_VERSION, id).commit();
    }


    /**
     * Checks this app's own array under the built-in package name first, then each package
     * answering themeAction, and returns the first theme package whose list contains packageName,
     * or null.
     */
    public static String findThemePackage(Context context, String packageName) {
        String pkg = "com.kksms.theme.one";
        String s = resolveThemePackage(context, packageName, pkg);
        if (TextUtils.isEmpty(s)) {
            Intent i = new Intent(themeAction);
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(i, 0);
            for (ResolveInfo ri : activities) {
                pkg = ri.activityInfo.packageName;
                Context themeContext = null;
                try {
                    // Ignoring security lets this app load another package's resources; a package
                    // removed since the query is logged and skipped.
                    themeContext = context.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
                    s = resolveThemePackage(themeContext, packageName, pkg);
                    if (!TextUtils.isEmpty(s)) {
                        return s;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return null;
        } else {
            return s;
        }
    }

    private static String resolveThemePackage(Context context, String packageName, String pkg) {
        String[] packageList = null;
        try {
            // Other packages use an array named from their suffix, so "com.kksms.theme.blue" is
            // looked up as "specify_theme_package_name_blue".
            if (pkg.equals("com.kksms.theme.one")) {
                packageList = context.getResources().getStringArray(R.array.specify_theme_package_name_one);
            }else {
                String suffix = pkg.replace("com.kksms.theme.", "");
                // getIdentifier gives 0 for a missing array, and getStringArray(0) throws
                // NotFoundException, caught below so packageList stays null.
                int themes = context.getResources().getIdentifier("specify_theme_package_name_" + suffix, "array", context.getPackageName());
                packageList = context.getResources().getStringArray(themes);
            }
        }catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        if (packageList != null && packageList.length > 0) {
            for (int index = 0; index < packageList.length; index++) {
                if (packageList[index].equals(packageName)) {
                    return pkg;
                }
            }
        }
        return null;
    }

    public static List<ResolveInfo> queryThemeActivities(Context context) {
        final Intent i = new Intent(themeAction);
        return context.getPackageManager().queryIntentActivities(i, 0);
    }

    /**
     * Maps a theme name to the entry at the same index in the given theme package's parallel
     * package-name array.
     */
    public static String findPackageForTheme(Context context,
            String packageName, String theme) {
        Context themeContext = null;
        String suffix = packageName.replace("com.kksms.theme.", "");
        // The suffix "one" reads from this app's own context instead of loading another package.
        if (!suffix.equals("one")) {
            try {
                themeContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            }catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }else {
            themeContext = context;
        }
        int themeArray = themeContext.getResources().getIdentifier("specify_theme_name_" + suffix, "array", themeContext.getPackageName());
        String[] array = null;
        try {
            array = themeContext.getResources().getStringArray(themeArray);
        }catch (Resources.NotFoundException e) {
            return null;
        }
        int index = -1;
        // There is no break, so when a name appears twice, the last index wins.
        for (int i = 0; i < array.length; i++) {
            if (TextUtils.equals(theme, array[i])) {
                index = i;
            }
        }

        if (index == -1) {
            return null;
        }

        int packageArray = themeContext.getResources().getIdentifier("specify_theme_package_name_" + suffix, "array", themeContext.getPackageName());
        // Entry i of this array is taken as the package for theme i; unlike the name array, a
        // NotFoundException here reaches the caller.
        String name = themeContext.getResources().getStringArray(packageArray)[index];
        return name == null? null : name;

    }
}
