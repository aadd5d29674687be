package com.sms.nice.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sms.nice.store.ThemeConfigService;

/**
 * The app's skin inflater: when a theme package has been applied (SkinPrefs), the views are
 * skinned from that package's skin files; otherwise isContextSet() is false and the app's own
 * look stays.
 */
public class ThemeManager extends SkinInflater {

    public static final int SKIN_DEFAULT = 0;

    private static ThemeManager instance;

    private ThemeManager(Context context) {
        super(context);
        resolver = new DefaultResourceLoader();
        String packageName = SkinPrefs.getSavedPackage(context, context.getPackageName());
        if (packageName != null && !packageName.equals(context.getPackageName())) {
            // A theme listed in an installed theme package's arrays is drawn from that package,
            // its skin files named after the theme (themeTag set); a theme package of its own has
            // plain skin file names.
            String holder = ThemeConfigService.findThemePackage(context, packageName);
            if (holder == null) {
                holder = packageName;
            }
            resourceContext = resolver.createPackageContext(context, holder);
            if (resourceContext != null) {
                themePackage = packageName;
                themeTag = holder.equals(packageName) ? null : holder;
                try {
                    themeId = Integer.parseInt(SkinPrefs.getSavedSkinId(context, String.valueOf(SKIN_DEFAULT)));
                } catch (NumberFormatException e) {
                    themeId = SKIN_DEFAULT;
                }
            }
        }
    }

    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context.getApplicationContext());
        }
        return instance;
    }

    public static SkinInflater getSkinInflater(Context context) {
        return getInstance(context);
    }

    @Override
    protected String buildSkinFileName(int themeId, int layout) {
        // Without an applied theme there is no skin file, so nothing is skinned. A theme package
        // holds one skin file per layout: raw/skin_<layout>.xml.
        return isContextSet() ? "skin_" + layout + ".xml" : null;
    }

    /** The theme's window background, its "background" drawable. */
    public Drawable getThemedBackground(Activity activity) {
        return loadDrawable("Drawable", "background", 0, activity);
    }

    /** The theme's A/B style, its integer "ab_style"; null without a theme. */
    public AbConfigGroup getAbConfig() {
        if (!isContextSet()) {
            return null;
        }
        int id = resourceContext.getResources().getIdentifier("ab_style", "integer", themeTag != null ? themeTag : themePackage);
        Integer style = id == 0 ? null : resolver.loadInteger(resourceContext, id);
        return new AbConfigGroup(style == null ? 0 : style);
    }
}
