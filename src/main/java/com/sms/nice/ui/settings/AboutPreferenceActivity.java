package com.sms.nice.ui.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;

import com.sms.nice.R;
import com.sms.nice.base.BasePreferenceActivity;

/**
 * About screen: the app's version, and the licences and privacy policy pages.
 */
public class AboutPreferenceActivity extends BasePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_about);

        // These keys must match those in R.xml.preferences_about, or findPreference returns null.
        Preference version = findPreference("pref_about_version");
        try {
            version.setSummary(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package name is not found, the version line is left empty.
            version.setSummary(null);
        }
        // A tap on each of these preferences starts the activity set as its intent.
        findPreference("pref_about_licenses").setIntent(new Intent(this, ConfigureHelpActivity.class));
        findPreference("pref_about_privacy").setIntent(new Intent(this, PrivacyPolicyActivity.class));
    }
}
