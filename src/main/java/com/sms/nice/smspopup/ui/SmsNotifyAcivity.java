/*
 * Notification settings screen: it loads pref_popup_notifications and gives two entries intents
 * that open ConfigContactsActivity and SmsNotifyDefaultAcivity. Page start and end are reported to
 * analytics.
 */
package com.sms.nice.smspopup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.analytics.agent.Analytics;
import com.sms.nice.R;
import com.sms.nice.base.BasePreferenceActivity;

public class SmsNotifyAcivity extends BasePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPreferences();
        // Preferences must be added before the findPreference calls below, or they return null.
        addPreferencesFromResource(R.xml.pref_popup_notifications);

        findPreference(getString(R.string.contacts_key))
                .setIntent(new Intent(SmsNotifyAcivity.this, ConfigContactsActivity.class));

        findPreference("pref_notif_default_key")
                .setIntent(new Intent(SmsNotifyAcivity.this, SmsNotifyDefaultAcivity.class));

    }

    private void setupPreferences() {

    }

    /**
     * Public with a View parameter so a layout can name it as a click handler.
     */
    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart("SmsNotifyAcivity");
        Analytics.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("SmsNotifyAcivity");
        Analytics.onPause(this);

    }
}
