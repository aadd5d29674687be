/*
 * Inflates the notification popup preference XML and points its entries at the popup configuration
 * activities. The two optional entries get an intent only when present, the default-notification
 * entry always gets one, and the contacts entry opens ConfigContactsActivity from a click
 * listener. Analytics page tracking is started in onResume and ended in onPause.
 */
package com.sms.nice.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.analytics.agent.Analytics;
import com.sms.nice.R;
import com.sms.nice.base.BasePreferenceActivity;
import com.sms.nice.smspopup.ui.ConfigContactsActivity;
import com.sms.nice.smspopup.ui.SmsAdditionalAcivity;
import com.sms.nice.smspopup.ui.SmsNotifyAcivity;
import com.sms.nice.smspopup.ui.SmsNotifyDefaultAcivity;

/**
 * With this activity, users can set notification popup for SMS, MMS.
 */
public class NotificationPopupPreferenceActivity extends BasePreferenceActivity {

    private final String tag = NotificationPopupPreferenceActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        initPreferences();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart("NotificationPopupPreferenceActivity");
        Analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("NotificationPopupPreferenceActivity");
        Analytics.onPause(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @SuppressWarnings("deprecation")
    private void initPreferences() {

        addPreferencesFromResource(R.xml.preferences_notification_popup);
        
        Preference pref = findPreference("pref_notif_key");
        if (pref != null) {
            pref.setIntent(new Intent(this, SmsNotifyAcivity.class));
        }
        
        pref = findPreference("pref_additional_key");
        if (pref != null) {
            pref.setIntent(new Intent(this, SmsAdditionalAcivity.class));
        }
        
        // The contacts and default-notification entries are used without a null check, so both
        // keys must exist in the XML or this throws a NullPointerException.
        pref = findPreference(getString(R.string.contacts_key));
        pref.setOnPreferenceClickListener(clickListener);
        
        pref = findPreference("pref_notif_default_key");
        pref.setIntent(new Intent(this, SmsNotifyDefaultAcivity.class));
    }

    private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // Entries are matched by key against the same string resource used to find the
            // contacts entry; no intent is set on it here, so this startActivity is what opens the
            // contacts screen.
            if (preference.getKey().equals(getString(R.string.contacts_key))) {

                Intent i = new Intent(NotificationPopupPreferenceActivity.this, ConfigContactsActivity.class);
                startActivity(i);

            }

            // Returning false lets the framework continue its default click handling after the
            // listener has run.
            return false;
        }
    };
}
