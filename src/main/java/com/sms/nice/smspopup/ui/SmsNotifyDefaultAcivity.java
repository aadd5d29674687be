/*
 * Screen for default notification settings, loaded from pref_popup_notifications_default. The
 * ringtone preference's summary is filled in once at setup from the stored value. The change
 * listener then keeps it in sync on each change, and both paths go through
 * PrivateBoxNotificationContactActivity.updateRingtoneSummary. Page start and end are reported to
 * analytics.
 */
package com.sms.nice.smspopup.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.view.View;

import com.analytics.agent.Analytics;
import com.sms.nice.R;
import com.sms.nice.base.BasePreferenceActivity;
import com.sms.nice.privatebox.PrivateBoxNotificationContactActivity;

public class SmsNotifyDefaultAcivity extends BasePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_popup_notifications_default);
        setupRingtonePreference();
    }

    private void setupRingtonePreference() {
        RingtonePreference ringPref = (RingtonePreference) findPreference(getString(R.string.pref_notif_sound_key));

        ringPref.setOnPreferenceChangeListener(soundChangeListener);

        // When no sound has been stored, the summary is built from the system default notification
        // sound URI.
        String currentRingTone = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.pref_notif_sound_key), "content://settings/system/notification_sound");

        PrivateBoxNotificationContactActivity.updateRingtoneSummary(this.getApplicationContext(), ringPref, currentRingTone);
    }
    /**
     * Refreshes the summary only for the sound key, using the newly picked ringtone URI string.
     */
    private Preference.OnPreferenceChangeListener soundChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            if (key.equals(getString(R.string.pref_notif_sound_key))) {
                String ringtone = newValue.toString();

                PrivateBoxNotificationContactActivity.updateRingtoneSummary(getApplicationContext(), preference, ringtone);
            }
            // Returning true accepts the new value so the preference stores it.
            return true;
        }

    };
    /**
     * Public with a View parameter so a layout can name it as a click handler.
     */
    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart("SmsNotifyDefaultAcivity");
        Analytics.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("SmsNotifyDefaultAcivity");
        Analytics.onPause(this);
    }
}
