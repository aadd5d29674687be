package com.sms.nice.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.sms.nice.MmsApp;
import com.sms.nice.provider.SuggestionsProvider;
import com.sms.nice.ui.ManageSimMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagingPreferenceActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Taps a row the way the list does and returns the screen it started. */
    private static Intent tap(android.preference.PreferenceActivity activity, String key) {
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsScreen() {
        MessagingPreferenceActivity hub =
                Robolectric.buildActivity(MessagingPreferenceActivity.class).setup().get();
        // Each check consumes one started intent. A tap that starts two screens would shift every
        // check after it.
        assertEquals(NotificationPopupPreferenceActivity.class.getName(),
                tap(hub, "notifications_popup_pref").getComponent().getClassName());
        assertEquals(SmsMmsPreferenceActivity.class.getName(),
                tap(hub, "sms_mms_pref").getComponent().getClassName());
        assertEquals(AppearanceActivity.class.getName(),
                tap(hub, "appearance").getComponent().getClassName());
        assertEquals(DualSimPreferenceActivity.class.getName(),
                tap(hub, "dual_sim_pref").getComponent().getClassName());
        assertEquals(AboutPreferenceActivity.class.getName(),
                tap(hub, "about_pref").getComponent().getClassName());
        assertEquals(BackupRestorePreferenceActivity.class.getName(),
                tap(hub, "pref_backup_restore").getComponent().getClassName());

        SmsMmsPreferenceActivity smsMms =
                Robolectric.buildActivity(SmsMmsPreferenceActivity.class).setup().get();
        assertEquals(ManageSimMessages.class.getName(),
                tap(smsMms, "pref_key_manage_sim_messages").getComponent().getClassName());
        // The backup screen must be reachable from both the hub and the SMS/MMS screen.
        assertEquals(BackupRestorePreferenceActivity.class.getName(),
                tap(smsMms, "pref_backup_restore").getComponent().getClassName());

        AboutPreferenceActivity about =
                Robolectric.buildActivity(AboutPreferenceActivity.class).setup().get();
        assertEquals(ConfigureHelpActivity.class.getName(),
                tap(about, "pref_about_licenses").getComponent().getClassName());
        assertEquals(PrivacyPolicyActivity.class.getName(),
                tap(about, "pref_about_privacy").getComponent().getClassName());
    }

    @Test
    public void clearSearchHistoryEmptiesTheRecentSearches() throws InterruptedException {
        // The provider is registered before the query is saved, so the save has somewhere to land.
        Robolectric.setupContentProvider(SuggestionsProvider.class, SuggestionsProvider.AUTHORITY);
        ((MmsApp) context).getRecentSuggestions().saveRecentQuery("Ann", null);
        Uri uri = Uri.parse("content://" + SuggestionsProvider.AUTHORITY + "/suggestions");
        int saved = 0;
        // Polls up to 200 times 10 ms, about 2 s, stopping at the first non-zero count. Expecting
        // 1 also catches a duplicate save.
        for (int i = 0; i < 200 && saved == 0; i++) {
            // the suggestions are saved on their own worker thread
            Thread.sleep(10);
            Cursor before = context.getContentResolver().query(uri, null, null, null, null);
            saved = before.getCount();
            before.close();
        }
        assertEquals(1, saved);

        MessagingPreferenceActivity hub =
                Robolectric.buildActivity(MessagingPreferenceActivity.class).setup().get();
        // This row starts no screen; it shows a confirmation dialog instead.
        tap(hub, "pref_key_mms_clear_history");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirmation before the provider is queried.
        shadowOf(Looper.getMainLooper()).idle();

        // No polling here: the clear must be complete once the main looper is idle.
        Cursor after = context.getContentResolver().query(uri, null, null, null, null);
        assertEquals(0, after.getCount());
        after.close();
    }
}
