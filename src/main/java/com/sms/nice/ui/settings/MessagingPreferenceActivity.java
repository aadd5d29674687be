/*
 * Builds the root settings screen from a preference XML, points its entries at the sub-screens
 * with click analytics, and keeps a store billing connection that can mark the user as prime.
 * onCreate inflates the preferences, creates the BillingHelper, registers an IabBroadcastReceiver
 * and runs a first inventory query; onDestroy unregisters the receiver and disposes the helper.
 * Dialog ids 1 (clear search history) and 2 (remove ads / prime upgrade) go through the activity's
 * managed showDialog/onCreateDialog path. The options menu offers a reset item only while isPrime
 * is set, and onResume refreshes that flag. Static helpers read and write the notification and
 * group MMS flags in the default shared preferences.
 */
package com.sms.nice.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.sms.nice.DefaultSmsHelper;
import com.sms.nice.MmsApp;
import com.sms.nice.R;
import com.sms.nice.base.BasePreferenceActivity;
import com.sms.nice.billing.BillingHelper;
import com.sms.nice.billing.BillingResult;
import com.sms.nice.billing.IabBroadcastReceiver;
import com.sms.nice.billing.Inventory;
import com.sms.nice.billing.Purchase;
import com.sms.nice.billing.prime.BillingChecker;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.ui.DateFormatter;
import com.sms.nice.util.MessageUtils;

/**
 * Top-level settings screen that links to the individual preference screens.
 */
public class MessagingPreferenceActivity extends BasePreferenceActivity
        implements Preference.OnPreferenceChangeListener, IabBroadcastReceiver.Listener {

    /**
     * Boolean intent extra name; a true value makes onResume open dialog 2 once.
     */
    public static String openPrimeDialogExtra = "extra_open_with_open_prime_dialog";

    private Preference clearHistoryPref;
    private Preference aboutPref;
    private Preference notificationPopupPref;
    private Preference smsMmsPref;
    private Preference appearancePref;
    private Preference dualSimPref;
    private Preference ratePref;
    private Preference removeAdPref;

    /**
     * Last value onResume read from DefaultSmsHelper.isDefaultSmsApp; onCreateOptionsMenu reads it
     * to decide whether the reset item is added.
     */
    private boolean isPrime;


    private BillingHelper billingHelper;

    private IabBroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        initPreferences();
        // The store's billing service: a purchase it already reports, now or when the store
        // broadcasts a change, makes the user prime.
        billingHelper = new BillingHelper(this);
        broadcastReceiver = new IabBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter(IabBroadcastReceiver.ACTION);
        registerReceiver(broadcastReceiver, filter);
        // Calling the receiver callback directly runs the first inventory query now, without
        // waiting for a store broadcast.
        receivedBroadcast();
    }

    @Override
    protected void onResume() {
        super.onResume();


        if (getIntent().getBooleanExtra(openPrimeDialogExtra, false)) {
            showDialog(2);
            // Removing the extra after showing the dialog means it opens only once for this
            // intent; without it, every return from a sub-screen would open it again.
            getIntent().removeExtra(openPrimeDialogExtra);
        }

        boolean isPrime = DefaultSmsHelper.isDefaultSmsApp(this);
        // The menu is rebuilt only when the flag actually changes, so onCreateOptionsMenu adds or
        // drops the reset item to match.
        if (isPrime != this.isPrime) {
            this.isPrime = isPrime;
            invalidateOptionsMenu();
        }

        updateState();
        Analytics.onPageStart("MessagingPreferenceActivity");
        Analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("MessagingPreferenceActivity");
        Analytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        // Nulling the helper after dispose makes receivedBroadcast and the upgrade button skip
        // billing if they run afterwards.
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    private void updateState() {

    }

    private void initPreferences() {

        // Each sub-screen key below is used without a null check, so every one must exist in this
        // XML or initPreferences throws a NullPointerException; clearHistoryPref and removeAdPref
        // get no listener because onPreferenceTreeClick handles them.
        addPreferencesFromResource(R.xml.preferences);

        clearHistoryPref = findPreference("pref_key_mms_clear_history");

        notificationPopupPref = findPreference("notifications_popup_pref");
        smsMmsPref = findPreference("sms_mms_pref");
        aboutPref = findPreference("about_pref");
        appearancePref = findPreference("appearance");
        dualSimPref = findPreference("dual_sim_pref");
        ratePref = findPreference("pref_rate");
        removeAdPref = findPreference("pref_remove_ad");

        notificationPopupPref.setIntent(new Intent(this, NotificationPopupPreferenceActivity.class));
        smsMmsPref.setIntent(new Intent(this, SmsMmsPreferenceActivity.class));
        aboutPref.setIntent(new Intent(this, AboutPreferenceActivity.class));
        appearancePref.setIntent(new Intent(this, AppearanceActivity.class));
        dualSimPref.setIntent(new Intent(this, DualSimPreferenceActivity.class));

        notificationPopupPref.setOnPreferenceClickListener(preferenceClickListener);
        smsMmsPref.setOnPreferenceClickListener(preferenceClickListener);
        aboutPref.setOnPreferenceClickListener(preferenceClickListener);
        appearancePref.setOnPreferenceClickListener(preferenceClickListener);
        ratePref.setOnPreferenceClickListener(preferenceClickListener);
        dualSimPref.setOnPreferenceClickListener(preferenceClickListener);

        Preference xiaomi = findPreference("pref_mi_permission");

        if (xiaomi != null) {
            // TextUtils.equals is an exact, case-sensitive match against Build.BRAND; on any other
            // brand the entry is removed from the root screen, if that screen exists, so it never
            // appears.
            if (TextUtils.equals("Xiaomi", Build.BRAND)) {
                xiaomi.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showXiaomiPermissionDialog(MessagingPreferenceActivity.this);
                        return true;
                    }
                });
            } else {
                PreferenceScreen root = (PreferenceScreen) findPreference("pref_key_root");
                if (root != null) {
                    root.removePreference(xiaomi);
                }
            }
        }

        onPreferencesReady();
    }

    /**
     * Static so other screens can show the same dialog with their own Activity as context.
     */
    public static void showXiaomiPermissionDialog(Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.pref_xiaomi);
        builder.setMessage(R.string.xiaomi_dialog_msg);


        AlertDialog dialog = builder.create();

        dialog.show();

        // The message TextView only exists after show(), so the spacing is changed afterwards; the
        // 8.0F is added as extra pixels while the multiplier is kept.
        TextView msg = (TextView) dialog.findViewById(android.R.id.message);
        if (msg != null) {
            msg.setLineSpacing(msg.getLineSpacingExtra() + 8.0F, msg.getLineSpacingMultiplier());
        }
    }

    private void resetToDefaults() {
        // Clears every key in the default shared preferences; apply writes to disk in the
        // background but the in-memory values are cleared at once, so the rebuilt screen reads
        // defaults.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();

        // Dropping the old screen first makes initPreferences inflate a fresh tree instead of
        // adding a second copy of every entry to the existing one.
        setPreferenceScreen(null);
        initPreferences();

        updateState();
    }

    private void onPreferencesReady() {


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Clearing after super drops any items it added, so the menu holds at most the reset item
        // with id 1, which onOptionsItemSelected matches.
        menu.clear();


        if (isPrime) {
            menu.add(0, 1, 0, R.string.restore_default);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 resets to defaults and the home button finishes the activity; both return true as
        // handled, anything else returns false.
        switch (item.getItemId()) {
        case 1:
            resetToDefaults();
            return true;

        case android.R.id.home:
            finish();
            break;

        default:
            return false;
        }
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        // The two dialog entries consume the click by returning true; every other entry falls
        // through to super, which starts the intent set in initPreferences.
        if (preference == clearHistoryPref) {
            showDialog(1);
        } else if (preference == removeAdPref) {
            showDialog(2);
        } else {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // The managed dialog path creates each id once and reuses it, so the prime dialog's button
        // label is chosen when it is first built.
        switch (id) {

        case 1:
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.confirm_clear_search_title)
                    .setMessage(R.string.confirm_clear_search_text)
                    .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SearchRecentSuggestions recent = ((MmsApp) getApplication()).getRecentSuggestions();
                            // If the application returns no suggestions provider, clearing is
                            // skipped and the dialog still closes.
                            if (recent != null)
                                recent.clearHistory();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .create();
            break;
        case 2:
            dialog = createPrimeDialog();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }


    /**
     * The neutral button's label and behaviour depend on BillingChecker.isPrime: for a prime user
     * it reads as thanks and only dismisses; otherwise it reads as upgrade and, when billing is
     * supported, starts the purchase flow for the prime SKU with purchaseListener as callback.
     */
    private Dialog createPrimeDialog() {

        String neutralText;
        final boolean isUpgrade;

        if (BillingChecker.isPrime(this)) {
            neutralText = getString(R.string.prime_version_dialog_tkx);
            isUpgrade = false;
        } else {
            neutralText = getString(R.string.upgrade);
            isUpgrade = true;
        }

        return new AlertDialog.Builder(this)
                .setTitle(R.string.remove_ad_pref_title)
                .setMessage(R.string.remove_ad_dialog_body)
                .setNeutralButton(neutralText, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                        if (isUpgrade) {

                            grantPrimeIfDebuggable();

                            // An unsupported billing service, an operation already in progress or
                            // an IllegalStateException from the helper all end in the same
                            // billing-not-supported toast; a null helper does nothing, and the
                            // dialog is dismissed in every case.
                            if (BillingChecker.isBillingSupported(MessagingPreferenceActivity.this)) {

                                if (billingHelper != null) {

                                    try {
                                        billingHelper.launchPurchaseFlow(MessagingPreferenceActivity.this, "kk_sms_prime_key", 65586,
                                                purchaseListener, "");
                                    } catch (BillingHelper.AsyncInProgressException e) {
                                        DebugLog.warn("IabHelper.IabAsyncInProgressException");
                                        e.printStackTrace();
                                        Toast.makeText(MessagingPreferenceActivity.this, R.string.billing_not_support, Toast.LENGTH_SHORT).show();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                        Toast.makeText(MessagingPreferenceActivity.this, R.string.billing_not_support, Toast.LENGTH_SHORT).show();
                                    }

                                }

                            } else {
                                Toast.makeText(MessagingPreferenceActivity.this, R.string.billing_not_support, Toast.LENGTH_SHORT).show();
                            }

                        }

                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.setting_remove_ad)
                .create();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // Returning false tells the framework not to store the new value for any preference this
        // listener is attached to.
        return false;
    }


    @Override
    public void receivedBroadcast() {

        if (billingHelper != null) {
            try {
                billingHelper.queryInventoryAsync(inventoryListener);
            } catch (BillingHelper.AsyncInProgressException e) {
                DebugLog.warn("IabHelper.IabAsyncInProgressException");
                e.printStackTrace();
            }
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Notifications count as on until the key has been written.
        return prefs.getBoolean("key_enable_notification", true);
    }

    public static void setNotificationEnabled(boolean enabled, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("key_enable_notification", enabled);
        editor.apply();
    }

    /**
     * Returns false so the framework goes on with its default handling and starts the intent set
     * on the entry; the rate entry has no intent here, so it opens the store page for this package
     * itself.
     */
    private Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference == notificationPopupPref) {
                Analytics.onEvent(MessagingPreferenceActivity.this, "click_setting_noti_popup");
            } else if (preference == smsMmsPref) {
                Analytics.onEvent(MessagingPreferenceActivity.this, "click_setting_sms_mms");
            } else if (preference == aboutPref) {
                Analytics.onEvent(MessagingPreferenceActivity.this, "click_setting_about");
            } else if (preference == appearancePref) {
                Analytics.onEvent(MessagingPreferenceActivity.this, "click_setting_appearance");
            } else if (preference == dualSimPref) {
                Analytics.onEvent(MessagingPreferenceActivity.this, "click_setting_dual_sim");
            } else if (preference == ratePref) {
                Analytics.onEvent(MessagingPreferenceActivity.this, "click_setting_about_rate");

                MessageUtils.openMarketPage(MessagingPreferenceActivity.this, getPackageName());

            } else if (preference == removeAdPref) {

            }

            return false;
        }
    };

    private BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
            // A failed query or a null inventory leaves prime status as it was; this listener only
            // ever sets prime to true, never back to false.
            if (result.isFailure()) {
                return;
            }

            if (inv != null) {

                if (inv.getPurchase("kk_sms_prime_key") != null) {
                    BillingChecker.setPrime(MessagingPreferenceActivity.this, true);
                }
            }
        }
    };

    private BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {

        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {

            // On success with a matching SKU the purchase is recorded as prime; failed or other
            // purchases change nothing.
            if (result.isFailure()) {
                return;
            }

            if (!verifyPurchase(purchase)) {
                return;
            }

            if (purchase.getSku().equals("kk_sms_prime_key")) {
                boolean isPrime = true;
                BillingChecker.setPrime(MessagingPreferenceActivity.this, isPrime);
            }
        }
    };

    private void grantPrimeIfDebuggable() {
        final boolean debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (debuggable) {
            BillingChecker.setPrime(this, true);
        }
    }

    private boolean verifyPurchase(Purchase purchase) {
        purchase.validate();
        return true;
    }

    public static boolean isGroupMmsEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean dm = prefs.getBoolean("pref_key_mms_group_mms", true);
        // Group MMS counts as on only when MMS is supported, the preference (default true) is on,
        // and a local number is known; TextUtils.isEmpty also treats a null number as empty.
        return DefaultSmsHelper.isMmsSupported() && dm && !TextUtils.isEmpty(DateFormatter.getLocalNumber());
    }
}
