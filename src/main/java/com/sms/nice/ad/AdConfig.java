package com.sms.nice.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list's sponsored slot: which network fills it (AdType), the ad it shows
 * (AdBean), and the stored position in the list of app ads that the next pick starts from.
 */
public class AdConfig {

    private static final String PREF_AD_INDEX = "pref_ad_index";

    public enum AdType {
        BAT, FACEBOOK
    }

    public static class AdBean {
        public AdType type;
        public String title;
        public String body;
        public String iconUrl;
        public String callToAction;
        public String packageName;

        /** Drops the ad's content once its view is cleared. */
        public void destroy() {
            title = null;
            body = null;
            iconUrl = null;
            callToAction = null;
            packageName = null;
        }
    }

    /** The app ads worth showing: those for an app that is not already installed. */
    public static List<AdBean> filterAds(Context context, List<AdBean> ads) {
        // Kept ads stay in their input order. An empty input gives an empty list.
        List<AdBean> result = new ArrayList<AdBean>();
        PackageManager pm = context.getPackageManager();
        for (AdBean ad : ads) {
            // An ad without a package name is always kept, because there is nothing to look up.
            if (!TextUtils.isEmpty(ad.packageName)) {
                try {
                    // A successful lookup means the app is installed, so the ad is skipped.
                    pm.getPackageInfo(ad.packageName, 0);
                    continue;
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed
                }
            }
            result.add(ad);
        }
        return result;
    }

    public static int getAdIndex(Context context) {
        // 0 until an index has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_AD_INDEX, 0);
    }

    public static void setAdIndex(Context context, int index) {
        // commit writes synchronously, so the caller waits for the disk write.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_AD_INDEX, index).commit();
    }
}
