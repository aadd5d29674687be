package com.sms.nice.font;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fonts a user can choose: the system families, the fonts this app ships under assets/fonts,
 * and the fonts found by a scan in the assets/fonts of installed packages (kept in font.db's
 * UserFontsTable). A FontInfo's path is the package holding the font (null for the system) and
 * its fileName the asset path in that package.
 */
public class FontManager {
    private static final String FONT_DIR = "fonts";
    private static final String SYSTEM = "system";
    private static FontManager instance;
    /**
     * A failed load is cached as null too, so it is not retried while the process lives. That is
     * why containsKey is checked instead of get.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();
    /**
     * Volatile so the scan thread sees a cancelScan made from another thread.
     */
    private volatile boolean cancelled;

    public static class FontScanResult {
        public String packageName;
        public int count;
        public boolean finished;
    }

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public ArrayList<FontInfo> loadFontInfos(Context context) {
        ArrayList<FontInfo> fonts = new ArrayList<FontInfo>();
        // Seven system entries come first: four families in normal style, then DEFAULT in bold,
        // italic and bold-italic.
        for (String family : new String[]{"DEFAULT", "SANS_SERIF", "SERIF", "MONOSPACE"}) {
            fonts.add(new FontInfo(null, SYSTEM, null, family, "NORMAL"));
        }
        for (String style : new String[]{"BOLD", "ITALIC", "BOLD_ITALIC"}) {
            fonts.add(new FontInfo(null, SYSTEM, null, "DEFAULT", style));
        }
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        for (String file : listFonts(context)) {
            fonts.add(new FontInfo(context.getPackageName(), appName, FONT_DIR + "/" + file, fontName(file), "NORMAL"));
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new FontDatabaseHelper(context).getReadableDatabase();
            // Columns are read by index (0 pkgName, 1 appName, 2 FontName, 3 path). FontInfo takes
            // the path before the font name.
            cursor = db.query("UserFontsTable", new String[]{"pkgName", "appName", "FontName", "path"},
                    null, null, null, null, "appName, FontName");
            while (cursor.moveToNext()) {
                fonts.add(new FontInfo(cursor.getString(0), cursor.getString(1), cursor.getString(3),
                        cursor.getString(2), "NORMAL"));
            }
        } catch (Exception e) {
            // A missing or unreadable database leaves only the system and bundled fonts.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return fonts;
    }

    /**
     * A system family by name, or the font file from the assets of package path; null when the
     * package or the file cannot be read. The PackageManager may be null.
     */
    public static Typeface createTypeface(Context context, String name, String style, String app,
                                          String path, String file, PackageManager pm) {
        String key = name + ";" + style + ";" + path + ";" + file;
        synchronized (typefaces) {
            if (typefaces.containsKey(key)) {
                return typefaces.get(key);
            }
        }
        Typeface typeface = null;
        try {
            // The text "null" counts as null, as in values split back out of the stored
            // preference.
            if (path == null || "null".equals(path) || file == null || "null".equals(file)) {
                // Unknown names fall back to DEFAULT.
                Typeface family = "SERIF".equals(name) ? Typeface.SERIF : "SANS_SERIF".equals(name)
                        ? Typeface.SANS_SERIF : "MONOSPACE".equals(name) ? Typeface.MONOSPACE : Typeface.DEFAULT;
                typeface = Typeface.create(family, getStyleId(style));
            } else if (path.equals(context.getPackageName())) {
                typeface = Typeface.createFromAsset(context.getAssets(), file);
            } else if (pm != null) {
                typeface = Typeface.createFromAsset(pm.getResourcesForApplication(path).getAssets(), file);
            } else {
                typeface = Typeface.createFromAsset(context.createPackageContext(path, 0).getAssets(), file);
            }
        } catch (Exception e) {
            // Any failure, such as a package uninstalled since the scan, yields null, and that
            // null is cached as well.
            typeface = null;
        }
        synchronized (typefaces) {
            typefaces.put(key, typeface);
        }
        return typeface;
    }

    public static int getStyleId(String style) {
        if ("BOLD".equals(style)) {
            return Typeface.BOLD;
        } else if ("ITALIC".equals(style)) {
            return Typeface.ITALIC;
        } else if ("BOLD_ITALIC".equals(style)) {
            return Typeface.BOLD_ITALIC;
        }
        return Typeface.NORMAL;
    }

    /**
     * The typeface of the chosen font ("pref_theme_select_font", a FontInfo.serialize() string),
     * or null while the system default is chosen, so views keep their own typefaces.
     */
    public static Typeface getTypeface(Context context) {
        String[] f = getChosenFont(context);
        if (f == null) {
            return null;
        }
        // serialize() leaves the app name out when it is null: 4 fields instead of 5.
        int p = f.length >= 5 ? 3 : 2;
        return createTypeface(context, f[0], f[1], null, f[p], f[p + 1], null);
    }

    public static int getStyle(Context context) {
        String[] f = getChosenFont(context);
        return f == null ? Typeface.NORMAL : getStyleId(f[1]);
    }

    private static String[] getChosenFont(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_theme_select_font", null);
        if (value == null) {
            return null;
        }
        String[] f = value.split(";");
        // Fewer than four fields, or DEFAULT and NORMAL with a "null" last field, mean the plain
        // system font.
        if (f.length < 4 || ("DEFAULT".equals(f[0]) && "NORMAL".equals(f[1]) && "null".equals(f[f.length - 1]))) {
            return null;
        }
        return f;
    }

    /**
     * Scans the installed packages on a worker thread. The handler gets messages with arg1 1 (the
     * package being scanned), 2 (the running font count) and 3 (the end; finished is false when
     * cancelled). Only a finished scan replaces the stored font list.
     */
    public void startScan(final Context context, final Handler handler) {
        // Reset before starting, so a cancel left over from an earlier scan doesn't stop this one.
        cancelled = false;
        // The thread keeps the application context, not the caller's, so it holds no activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = appContext.getPackageManager();
                List<ApplicationInfo> apps = pm.getInstalledApplications(0);
                ArrayList<ContentValues> found = new ArrayList<ContentValues>();
                for (ApplicationInfo app : apps) {
                    // Cancellation is checked only between packages; the package in progress
                    // finishes first.
                    if (cancelled) {
                        break;
                    }
                    // This app's own fonts are already listed from its assets.
                    if (app.packageName.equals(appContext.getPackageName())) {
                        continue;
                    }
                    post(handler, 1, app.packageName, found.size(), false);
                    try {
                        Context other = appContext.createPackageContext(app.packageName, 0);
                        String label = app.loadLabel(pm).toString();
                        for (String file : listFonts(other)) {
                            ContentValues values = new ContentValues();
                            values.put("pkgName", app.packageName);
                            values.put("appName", label);
                            values.put("FontName", fontName(file));
                            values.put("path", FONT_DIR + "/" + file);
                            found.add(values);
                            post(handler, 2, app.packageName, found.size(), false);
                        }
                    } catch (Exception e) {
                        // a package that cannot be opened has no fonts for us
                    }
                }
                // A cancelled scan writes nothing and the previous list stays.
                boolean finished = !cancelled;
                if (finished) {
                    SQLiteDatabase db = new FontDatabaseHelper(appContext).getWritableDatabase();
                    try {
                        // The whole table is replaced, so fonts of uninstalled packages disappear.
                        db.delete("UserFontsTable", null, null);
                        for (ContentValues values : found) {
                            db.insert("UserFontsTable", null, values);
                        }
                    } finally {
                        db.close();
                    }
                }
                // The end message is sent even when the scan was cancelled, with finished false.
                post(handler, 3, null, found.size(), finished);
            }
        }).start();
    }

    public void cancelScan() {
        cancelled = true;
    }

    private static void post(Handler handler, int what, String packageName, int count, boolean finished) {
        // Each message gets a fresh result object, because the handler may read it after the scan
        // has moved on.
        FontScanResult result = new FontScanResult();
        result.packageName = packageName;
        result.count = count;
        result.finished = finished;
        Message msg = handler.obtainMessage();
        msg.arg1 = what;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    private static ArrayList<String> listFonts(Context context) {
        ArrayList<String> files = new ArrayList<String>();
        try {
            String[] names = context.getAssets().list(FONT_DIR);
            if (names != null) {
                for (String name : names) {
                    String lower = name.toLowerCase();
                    // The match is case-insensitive, so "A.TTF" counts.
                    if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                        files.add(name);
                    }
                }
            }
        } catch (Exception e) {
            // no assets/fonts folder
        }
        return files;
    }

    private static String fontName(String file) {
        int dot = file.lastIndexOf('.');
        // "Roboto.ttf" gives "Roboto". A name with no dot, or only a leading one like ".ttf", is
        // kept whole.
        return dot > 0 ? file.substring(0, dot) : file;
    }
}
