/*
 * Settings screen for turning the app lock on or off, changing its password, switching between
 * pattern and PIN, and choosing when the lock applies. onCreate inflates the preferences and looks
 * them up. onResume copies the lock state from SecurityUtils into the checkbox and into default
 * SharedPreferences, then refreshes the summaries. Turning the checkbox on opens lock setup when
 * neither a pattern nor a PIN is stored, and marks the lock enabled in ActivityTracker. Clicks on
 * the other rows open the pattern or PIN screen, open lock setup, or show a dialog that saves the
 * lock mode string and redraws the summaries.
 */
package com.sms.nice.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;

import com.analytics.agent.Analytics;
import com.sms.nice.R;
import com.sms.nice.base.BasePreferenceActivity;
import com.sms.nice.security.LockPatternActivity;
import com.sms.nice.security.SecurityUtils;
import com.sms.nice.security.pin.KeyguardPinActivity;
import com.sms.nice.util.ActivityTracker;

import org.apache.http.util.TextUtils;

public class AppLockActivity extends BasePreferenceActivity {

    /**
     * Key of the enable checkbox; onResume writes the current lock state under this key so the
     * stored value matches what the checkbox shows.
     */
    private static final String KEY_APP_LOCK = "pref_app_lock";

    private static final String KEY_APP_LOCK_CHANGE_PWD = "pref_app_lock_change_pwd";

    private static final String KEY_APP_LOCK_CHANGE_PWD_TYPE = "pref_app_lock_change_pwd_type";

    /**
     * Key of the lock-mode row; saveLockMode writes the same string as a literal, so the two must
     * stay equal.
     */
    private static final String KEY_APP_LOCK_MODE = "key_app_lock_mode";

    /**
     * Stored lock-mode values: this one is dialog index 0, MODE_TWO is index 1, in both
     * saveLockMode and the index chosen when the dialog opens.
     */
    private static final String MODE = "every_time";

    private static final String MODE_TWO = "screen_lock";

    private CheckBoxPreference appLockPreference;

    private Preference changePwdPreference;

    private Preference changePwdTypePreference;

    private Preference lockModePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_lock);
        // Must come after addPreferencesFromResource, because findPreference only finds entries of
        // the inflated hierarchy.
        initPreferences();
    }

    private void initPreferences() {
        appLockPreference = (CheckBoxPreference)findPreference(KEY_APP_LOCK);
        changePwdPreference = findPreference(KEY_APP_LOCK_CHANGE_PWD);
        changePwdTypePreference = findPreference(KEY_APP_LOCK_CHANGE_PWD_TYPE);
        lockModePreference = findPreference(KEY_APP_LOCK_MODE);

        appLockPreference.setOnPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    protected void onResume() {
        ActivityTracker.onActivityResumed(this);
        super.onResume();

        // Read again on every resume, so the checkbox reflects changes made while another screen
        // was in front; commit writes synchronously before the UI is updated.
        boolean appLockEnable = SecurityUtils.isAppLockEnabled(this);
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean(KEY_APP_LOCK, appLockEnable)
                .commit();
        appLockPreference.setChecked(appLockEnable);
        // The change-password row is usable only while the lock is enabled.
        changePwdPreference.setEnabled(appLockEnable);

        //summary
        refreshSummaries();
    }

    private void refreshSummaries() {
        //LockType summary: 0 is pattern, 1 is PIN
        final int type = SecurityUtils.getLockType(this);
        CharSequence typeSummary = null;
        // Any type other than 0 or 1 leaves typeSummary null, which clears the summary.
        if (type == 0) {
            typeSummary = getString(R.string.pattern);
        } else if (type == 1) {
            typeSummary = getString(R.string.pin);
        }
        changePwdTypePreference.setSummary(typeSummary);

        //LockMode summary
        String mode = SecurityUtils.getAppLockMode(this);
        // A mode string matching neither constant is shown as the raw stored value.
        if (mode.equals(MODE)) {
            mode = getString(R.string.every_time);
        } else if (mode.equals(MODE_TWO)) {
            mode = getString(R.string.after_screen_is_locked);
        }
        lockModePreference.setSummary(mode);
    }

    /**
     * preference state change listener
     */
    private Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            // Only the enable checkbox is given this listener in initPreferences.
            if (preference == appLockPreference) {
                boolean inLock = (Boolean)o;
                if (inLock) {
                    // No credential exists when both the pattern and the PIN are empty; setup is
                    // then opened with false, while the lock-type row passes true.
                    boolean isNotSetLock = TextUtils.isEmpty(SecurityUtils.getPattern(AppLockActivity.this))
                            && TextUtils.isEmpty(SecurityUtils.getPin(AppLockActivity.this));
                    if (isNotSetLock) {
                        SecurityUtils.openLockSetup(AppLockActivity.this, false, SecurityUtils.LockType.APP_LOCK);
                    }
                    // The tracker lock is enabled right away, whether or not setup was opened.
                    ActivityTracker.setLockEnabled(true);
                    Analytics.logEvent(AppLockActivity.this, "applock_para", "true");
                } else {
                    ActivityTracker.clearLock();
                    // Disabling greys out change-password at once; onResume re-enables it from the
                    // stored state when the screen comes back.
                    changePwdPreference.setEnabled(false);
                    Analytics.logEvent(AppLockActivity.this, "applock_para", "false");
                }
            }
            // Returning true lets the checkbox persist its new value.
            return true;
        }
    };

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == changePwdPreference) {
            // Type 0 opens the pattern screen; every other type, including an unknown one, opens
            // the PIN screen.
            if (SecurityUtils.getLockType(this) == 0) {
                LockPatternActivity.start(this, SecurityUtils.LockType.APP_LOCK);
            } else {
                KeyguardPinActivity.start(this, SecurityUtils.LockType.APP_LOCK);
            }
        } else if (preference == changePwdTypePreference) {
            SecurityUtils.openLockSetup(this, true, SecurityUtils.LockType.APP_LOCK);
        } else if (preference == lockModePreference) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.lock_mode);
            // Stays 0 for an unknown mode, so the first choice is preselected.
            int index = 0;
            String mode = SecurityUtils.getAppLockMode(this);
            switch (mode) {
                case MODE:
                    index = 0;
                    break;

                case MODE_TWO:
                    index = 1;
                    break;
                default:
                    break;
            }
            // which is the tapped row position; saveLockMode maps 0 and 1 to the mode strings, and
            // the summary is redrawn before the dialog closes.
            builder.setSingleChoiceItems(R.array.app_lock_mode_values, index, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveLockMode(which);
                    refreshSummaries();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        // Always passes the click on to the superclass, after any handling above.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Launches this screen from any context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AppLockActivity.class);
        context.startActivity(intent);
    }

    /**
     * An index other than 0 or 1 puts nothing, but commit still runs and writes no change.
     */
    private void saveLockMode(int index) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        switch (index) {
            case 0:
                editor.putString("key_app_lock_mode", MODE);
                break;

            case 1:
                editor.putString("key_app_lock_mode", MODE_TWO);
                break;
            default:
                break;
        }
        editor.commit();
    }
}
