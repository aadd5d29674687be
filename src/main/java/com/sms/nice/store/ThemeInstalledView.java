/*
 * Lists the themes a user can pick in a grid and applies the chosen one. The list starts with
 * three built-in entries at positions 0, 1 and 2: the app's own package as default, a compact
 * style and a color theme. After them come entries found among installed packages whose activities
 * answer ThemeConfigService.themeAction. The list is built on the first onShow and rebuilt by
 * refresh, and grid positions index themeItems directly. Applying clears every selected flag,
 * marks one entry, saves the key through SkinPrefs, shows a toast and kills the process one second
 * later.
 */
package com.sms.nice.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.sms.nice.R;
import com.sms.nice.cache.SkinPrefs;
import com.sms.nice.cache.ThemeManager;
import com.sms.nice.colorpicker.ColorPickerPreference;
import com.sms.nice.stylepicker.StylePickerActivity;
import com.sms.nice.ui.PopupDialog;
import com.sms.nice.util.MessageUtils;
import com.analytics.agent.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeInstalledView extends ThemeView implements Preference.OnPreferenceChangeListener, AdapterView.OnItemClickListener {

    private ThemeListAdapter themeAdapter;

    private ColorPickerPreference colorPreference;

    /**
     * Static, so every instance shares the current theme key. isApplied compares item keys against
     * it, and getSkinId and onPreferenceChange call equals on it, so it must be non-null when they
     * run.
     */
    public static String appliedTheme;
    private List<ThemeInfo> themeItems;
    /**
     * Built-in entries are keyed by their key and installed entries by their label; the values are
     * order numbers.
     */
    private HashMap<String, Integer> themeIndexMap;
    /**
     * Stripped from package names to get a suffix used in resource and preview names, e.g.
     * "com.kksms.theme.one" becomes "one".
     */
    private final String themePrefix = "com.kksms.theme.";

    /**
     * Makes onShow build the list only once; onDestroy also sets it false so a later onShow does
     * not rebuild.
     */
    private boolean firstLoad = true;

    private ThemeManager skinManager;
    private Context context;

    private GridView gridView;
    private PopupDialog dialog;

    public ThemeInstalledView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ThemeInstalledView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ThemeInstalledView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Inflates the layout into this view and builds a color picker seeded with the current theme
     * color. The picker is not placed on any preference screen: onItemClick opens it directly, and
     * changes come back to onPreferenceChange.
     */
    private void init() {
        skinManager = ThemeManager.getInstance(getContext());

        LayoutInflater.from(context).inflate(R.layout.theme_list_view, this, true);

        int color = MessageUtils.getThemeColor(context);

        colorPreference = new ColorPickerPreference(context);
        colorPreference.setKey("pref_color_theme");
        colorPreference.setAlphaSliderEnabled(true);
        colorPreference.setHexValueEnabled(true);
        colorPreference.setPreviewEnabled(false);
        colorPreference.setColor(color);
        colorPreference.setOnPreferenceChangeListener(this);
    }


    /**
     * The grid is looked up here, after init has inflated the layout, and it must exist before
     * onShow calls setupAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initGridView();
    }

    /**
     * A null theme falls back to the app's package name, which is the default entry's key, but the
     * superclass still receives the original argument, including null.
     */
    @Override
    public void setApplyTheme(String theme) {
        appliedTheme = theme;
        if (appliedTheme == null) {
            appliedTheme = context.getPackageName();
        }
        super.setApplyTheme(theme);
    }

    private void initGridView() {
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(this);
        themeIndexMap = new HashMap<String, Integer>();
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Later changes to the list come through refresh, not through repeated shows.
        if (firstLoad) {
            loadThemeItems();
            setupAdapter();
            firstLoad = false;
        }
    }

    @Override
    protected void onHide() {
        super.onHide();
    }

    /**
     * Releases any previous adapter before replacing it; the new adapter is also the grid's
     * recycler listener, so it hears when item views are recycled.
     */
    private void setupAdapter() {
        if (themeAdapter != null) {
            themeAdapter.release();
        }
        themeAdapter = new ThemeListAdapter(context, themeItems, true);
        gridView.setAdapter(themeAdapter);
        gridView.setRecyclerListener(themeAdapter);
    }

    /**
     * Clears the existing collections in place rather than replacing them, then adds the three
     * built-ins and the installed themes.
     */
    private void loadThemeItems() {
        if (themeItems != null) {
            themeItems.clear();
        } else {
            themeItems = new ArrayList<ThemeInfo>();
        }

        if (themeIndexMap == null) {
            themeIndexMap = new HashMap<String, Integer>();
        } else {
            themeIndexMap.clear();
        }

        ThemeInfo defaultTheme = new ThemeInfo();
        boolean defaultApplied = false;

        // The default counts as applied when the ThemeManager has no context set and the stored
        // style index is 0.
        if (!skinManager.isContextSet() && MessageUtils.getStyleIndex(getContext()) == 0) {
            defaultApplied = true;
        }

        if (isApplied(defaultTheme.key)) {
            defaultApplied = true;
        }

        defaultTheme.label = context.getString(R.string.default_theme_name);
        defaultTheme.key = context.getPackageName();
        defaultTheme.selected = defaultApplied;
        defaultTheme.custom = false;
        defaultTheme.previewPath = "theme_default";
        defaultTheme.order = 0;
        themeItems.add(defaultTheme);
        themeIndexMap.put(defaultTheme.key, 0);

        ThemeInfo compactTheme = new ThemeInfo();
        compactTheme.label = context.getString(R.string.compact_theme);
        compactTheme.key = "theme_compact";
        // Compact is marked only when the default is not, so those two are never both shown as
        // selected.
        compactTheme.selected = isApplied(compactTheme.key) && !defaultApplied;
        compactTheme.custom = false;
        compactTheme.previewPath = "theme_compact";
        compactTheme.order = 1;
        themeItems.add(compactTheme);
        themeIndexMap.put(compactTheme.key, 1);

        ThemeInfo colorTheme = new ThemeInfo();
        colorTheme.label = context.getString(R.string.color_theme);
        colorTheme.key = "theme_color";
        colorTheme.selected = isApplied(colorTheme.key);
        colorTheme.custom = false;
        colorTheme.previewPath = "theme_color";
        colorTheme.order = 2;
        themeItems.add(colorTheme);
        themeIndexMap.put(colorTheme.key, 2);


        // Query failures, including OutOfMemoryError, are printed and leave the list with the
        // built-ins plus any entries added before the failure.
        try {
            PackageManager pm = context.getPackageManager();
            Intent i = new Intent(ThemeConfigService.themeAction);
            List<ResolveInfo> activities = pm.queryIntentActivities(i, 0);
            addInstalledThemes(pm, activities);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            return;
        }

    }

    /**
     * For each resolved activity, takes the package's suffix and looks up two string arrays,
     * specify_theme_package_name_<suffix> and specify_theme_name_<suffix>. For suffix "one" it
     * searches this app's resources; otherwise it searches the theme package's own resources. If
     * both arrays are found, each pair of entries becomes an item; otherwise the package becomes
     * one item labelled with its activity label. Example: "com.kksms.theme.blue" looks for
     * "specify_theme_package_name_blue".
     */
    private void addInstalledThemes(PackageManager pm, List<ResolveInfo> activities) {
        // This is 3 after the built-ins, so the first resolved package gets order 3. Every entry
        // from one package shares that order.
        int baseIndex = themeItems.size();
        for (int index = 0; index < activities.size(); index++) {
            ResolveInfo resInfo = activities.get(index);
            String name = resInfo.activityInfo.packageName;
            String suffix = name.replace(themePrefix, "");
            int themeId;
            int packageId;
            Resources res = null;
            if (suffix.equals("one")) {
                res = this.getResources();
                packageId = res.getIdentifier("specify_theme_package_name_" + suffix, "array", getContext().getPackageName());
                themeId = res.getIdentifier("specify_theme_name_" + suffix, "array", getContext().getPackageName());
            }else {
                // The theme arrays live in the theme package's own resources.
                packageId = 0;
                try {
                    Context themeContext = getContext().createPackageContext(name, Context.CONTEXT_IGNORE_SECURITY);
                    res = themeContext.getResources();
                    packageId = res.getIdentifier("specify_theme_package_name_" + suffix, "array", themeContext.getPackageName());
                    themeId = res.getIdentifier("specify_theme_name_" + suffix, "array", themeContext.getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // With themeId and packageId both 0 and res still null, this package falls
                    // through to the single-entry branch below.
                    themeId = 0;
                }
            }

            if (res != null && packageId != 0 && themeId != 0) {
                String[] packages = res.getStringArray(packageId);
                String[] labels = res.getStringArray(themeId);
                // The two arrays are read in parallel, so labels must have at least as many
                // entries as packages.
                for (int i = 0; i < packages.length; i++) {
                    ThemeInfo tc = new ThemeInfo();
                    tc.key = packages[i];
                    tc.label = labels[i];
                    // Example: key "com.kksms.theme.blue" gives previewPath "blue_theme_preview".
                    tc.previewPath = tc.key.replace(themePrefix, "")+"_theme_preview";
                    tc.selected = isApplied(tc.key);
                    tc.order = index + baseIndex;
                    // Only array-derived entries get packageName; showItemMenu uses it to choose
                    // what to share, rate and uninstall.
                    tc.packageName = resInfo.activityInfo.packageName;
                    // Keys already present are skipped, so the first entry with a given key wins,
                    // including a built-in.
                    if (!containsItem(themeItems, tc)) {
                        themeItems.add(tc);
                        themeIndexMap.put(tc.label, tc.order);
                    }
                }
            }else {
                // This single-entry form sets no previewPath and no packageName.
                ThemeInfo tf = new ThemeInfo();
                tf.key = resInfo.activityInfo.packageName;
                tf.label = resInfo.activityInfo.loadLabel(pm).toString();
                tf.selected = isApplied(tf.key);
                tf.order = index + baseIndex;
                if (!containsItem(themeItems, tf)) {
                    themeItems.add(tf);
                    themeIndexMap.put(tf.label, tf.order);
                }
            }
        }
    }

    /**
     * Linear scan by key; TextUtils.equals treats two null keys as equal.
     */
    private boolean containsItem(List<ThemeInfo> list, ThemeInfo tc) {
        for (ThemeInfo item : list) {
            if (TextUtils.equals(item.key, tc.key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // The grid position matches the themeItems index because the adapter is built from that
        // list.
        String key = themeItems.get(position).key;
        if (key.equals("theme_compact")) {
            // The style picker is opened for a result only when the context is an Activity;
            // otherwise the click does nothing.
            if (getContext() instanceof Activity) {
                Intent intent = new Intent(getContext(), StylePickerActivity.class);
                ((Activity)getContext()).startActivityForResult(intent, ThemeTabActivity.REQUEST_CODE_STYLE_PICKER);
            }
        } else if (key.equals("theme_color")) {
            // The chosen color arrives in onPreferenceChange, because init registered this view as
            // the listener.
            colorPreference.showDialog((Bundle) null);
        } else {
            showItemMenu(position);
        }
    }

    /**
     * Here label holds a package name (packageName, or the key when there is none) and pkg holds
     * the display label. The menu always has apply, share and rate. Uninstall is added only when
     * the position is not 0 and the package is not this app.
     */
    private void showItemMenu(final int position) {
        dialog = new PopupDialog(context);
        final String label;
        if (themeItems.get(position).packageName != null) {
            label = themeItems.get(position).packageName;
        }else {
            label = themeItems.get(position).key;
        }
        final String pkg = themeItems.get(position).label;
        final String key = themeItems.get(position).key;
        final ListView menu = new ListView(context);
        final List<String> items = new ArrayList<String>();
        items.add(context.getString(R.string.theme_apply));
        items.add(context.getString(R.string.btn_share));
        items.add(context.getString(R.string.theme_rate));
        if (position != 0 && !TextUtils.equals(context.getPackageName(), label)) {
            items.add(context.getString(R.string.theme_uninstall));
        }
        menu.setAdapter(new ThemeMenuAdapter(context, items));
        dialog.setCustomView(menu);

        // Fixes the menu width at 320 pixels.
        menu.getLayoutParams().width = 320;

        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int index, long id) {
                // The row's tag text is matched case-insensitively against each menu string in
                // turn, and the first matching action runs.
                final String tag = v.getTag().toString();
                if (tag.equalsIgnoreCase(context.getString(R.string.theme_apply))) {
                    applyTheme(position);
                }
                if (tag.equalsIgnoreCase(context.getString(R.string.btn_share))) {
                    if (label != null) {
                        MessageUtils.shareTheme(context, pkg, label);
                    } else {
                        MessageUtils.shareApp(context);
                    }
                }

                if (tag.equalsIgnoreCase(context.getString(R.string.theme_rate))) {
                    if (label != null) {
                        MessageUtils.openMarketPage(context, label);
                    } else {
                        MessageUtils.openMarketPage(context, context.getPackageName());
                    }
                }

                if (tag.equalsIgnoreCase(context.getString(R.string.theme_uninstall))) {
                    // Before uninstalling, the default theme is applied if the entry is the one in
                    // use. Array-derived entries are compared by the package each key resolves to,
                    // and others by key. applyTheme(0) schedules the process kill one second
                    // ahead, and the uninstall request is issued within that delay.
                    if (themeItems.get(position).packageName != null) {
                        if (TextUtils.equals(ThemeConfigService.findThemePackage(getContext(), appliedTheme), ThemeConfigService.findThemePackage(getContext(), key))) {
                            applyTheme(0);
                        }
                    }else {
                        if (TextUtils.equals(appliedTheme, label)) {
                            applyTheme(0);
                        }
                     }

                    MessageUtils.uninstallPackage(context, label);
                }
                // The popup closes after any choice.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Does nothing if the entry is already selected. Otherwise it saves the key under the skin id,
     * turns off the color theme and turns on random colors. When the key is the app's own package,
     * it also resets the style index to 0 before restarting.
     */
    private void applyTheme(int position) {
        ThemeInfo tc = themeItems.get(position);
        if (tc != null) {
            final String packageName = themeItems.get(position).key;
            if (!tc.selected) {
                for (int i = 0; i < themeItems.size(); i ++) {
                    themeItems.get(i).selected = false;
                }
                themeItems.get(position).selected = true;
                appliedTheme = packageName;
                // The key is saved only when it is non-null.
                if (appliedTheme != null) {
                    SkinPrefs.saveSkin(context, getSkinId(), appliedTheme);
                }
                MessageUtils.setColorThemeEnabled(context, false);
                MessageUtils.setRandomColorEnabled(context, true);
                if (appliedTheme.equals(context.getPackageName())) {
                    MessageUtils.setStyleIndex(context, 0);
                }
                applyAndRestart();
            }
        }
    }

    /**
     * Handles only the color picker, and newValue is not read here. Index 2 is the color built-in.
     * The analytics event fires only if the color theme was already applied, since the check comes
     * before appliedTheme is reassigned. Returning true lets the preference accept the value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == colorPreference) {
            MessageUtils.setColorThemeEnabled(context, true);
            MessageUtils.setRandomColorEnabled(context, false);
            if (appliedTheme.equals("theme_color")) {
                Analytics.logEvent(context, "theme_apply_color_theme");
            }
            for (int i = 0; i < themeItems.size(); i ++) {
                themeItems.get(i).selected = false;
            }
            themeItems.get(2).selected = true;
            appliedTheme = "theme_color";
            SkinPrefs.saveSkin(context, getSkinId(), appliedTheme);
            applyAndRestart();
        }
        return true;
    }

    /**
     * Marks the compact built-in at index 1 and restarts; no skin key is saved here.
     */
    @Override
    public void onStylePicked(boolean enabled) {
        if (enabled) {
            for (int i = 0; i < themeItems.size(); i ++) {
                themeItems.get(i).selected = false;
            }
            themeItems.get(1).selected = true;
            applyAndRestart();
        }
    }

    /**
     * The app's own package maps to ThemeManager.SKIN_DEFAULT; every other key maps to -10.
     */
    private int getSkinId() {
        return appliedTheme.equals(context.getPackageName()) ? ThemeManager.SKIN_DEFAULT : -10;
    }

    private void refreshAdapter() {
        if (themeAdapter != null) {
            themeAdapter.notifyDataSetChanged();
        }
    }

    private boolean isApplied(String key) {
        return TextUtils.equals(key, appliedTheme);
    }

    /**
     * The Handler binds to the calling thread's looper, so this must run on a thread with one,
     * such as the UI thread. The analytics event is logged at once, before the process is killed
     * one second later.
     */
    private void applyAndRestart() {
        Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.toast_apply_theme), Toast.LENGTH_LONG).show();
        refreshAdapter();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 1000);
        Analytics.logEvent(getContext(), "click_theme_apply");
    }

    /**
     * Reloads the applied key from SkinPrefs, defaulting to the app's package name, then rebuilds
     * the list and notifies the adapter.
     */
    @Override
    public void refresh() {
        appliedTheme = SkinPrefs.getSavedPackage(context, context.getPackageName());
        loadThemeItems();
        refreshAdapter();
    }

    /**
     * Requires that onShow ran first, because themeAdapter is created only there; clearing
     * firstLoad keeps a later onShow from rebuilding.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        firstLoad = false;
        themeAdapter.release();
        themeItems.clear();
        themeIndexMap.clear();
    }
}
