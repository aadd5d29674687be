/*
 * Settings screen for extra popup options, loaded from pref_popup_additional. bindPreferences
 * looks up the quick reply preference, the split-message checkbox and two privacy checkboxes. It
 * removes split-message from the quick reply category unless the phone type is CDMA. Page start
 * and end are reported to analytics in onResume and onPause.
 */
package com.sms.nice.smspopup.ui;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.telephony.TelephonyManager;
import android.view.View;

import com.analytics.agent.Analytics;
import com.sms.nice.R;
import com.sms.nice.base.BasePreferenceActivity;
import com.sms.nice.smspopup.preferences.QuickReplyCheckBoxPreference;

public class SmsAdditionalAcivity extends BasePreferenceActivity {

    private final String className = SmsAdditionalAcivity.class.getSimpleName();

    private QuickReplyCheckBoxPreference quickReplyPref;
    private CheckBoxPreference privacyPref;
    private CheckBoxPreference privacySenderPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_popup_additional);
        bindPreferences();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart("SmsAdditionalAcivity");
        Analytics.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("SmsAdditionalAcivity");
        Analytics.onPause(this);
    }
    /**
     * Shared by both privacy checkboxes; it always returns false, so the click counts as unhandled
     * and default handling goes on.
     */
    private Preference.OnPreferenceClickListener privacyClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            if (key.equals(getString(R.string.pref_privacy_key))) {

            }
            return false;
        }

    };


    private void bindPreferences() {

        quickReplyPref = (QuickReplyCheckBoxPreference) findPreference(getString(R.string.pref_quickreply_key));

        // Remove split message unless this is a CDMA phone
        CheckBoxPreference splitPref = (CheckBoxPreference) findPreference(getString(R.string.pref_split_message_key));

        // Null when the XML has no such entry; in that case nothing is removed.
        if (splitPref != null) {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                PreferenceCategory quickReplyCat = (PreferenceCategory) findPreference(getString(R.string.pref_quickreply_cat_key));
                quickReplyCat.removePreference(splitPref);
            }
        }
        // Both privacy entries must exist in the XML, since the listener is set without a null
        // check.
        privacyPref = (CheckBoxPreference) findPreference(getString(R.string.pref_privacy_key));
        privacyPref.setOnPreferenceClickListener(privacyClickListener);
        privacySenderPref = (CheckBoxPreference) findPreference(getString(R.string.pref_privacy_sender_key));
        privacySenderPref.setOnPreferenceClickListener(privacyClickListener);
    }


    /**
     * Public and taking a View, the shape Android needs for a click handler named in a layout.
     */
    public void onClickBack(View view) {
        finish();
    }
}
