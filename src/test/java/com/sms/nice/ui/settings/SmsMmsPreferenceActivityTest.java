package com.sms.nice.ui.settings;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.android.providers.telephony.TelephonyProvider;
import com.sms.nice.R;
import com.sms.nice.util.BubbleUtil;
import com.sms.nice.util.DeleteLimitSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsMmsPreferenceActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * performClick needs the screen the preference sits on. Idling the main looper runs the posted
     * click work, so the dialog exists when the test looks for it.
     */
    private static void click(SmsMmsPreferenceActivity activity, String key) {
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first and returns the first NumberPicker it finds, or null if the tree has
     * none. The tests reach the picker this way rather than by a view id.
     */
    private static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker picker = findPicker(((ViewGroup) view).getChildAt(i));
                if (picker != null) {
                    return picker;
                }
            }
        }
        return null;
    }

    @Test
    public void signatureIsStoredUnderTheKeyTheSendingCodeReads() {
        ActivityController<SmsMmsPreferenceActivity> controller =
                Robolectric.buildActivity(SmsMmsPreferenceActivity.class).setup();
        click(controller.get(), "pref_signature");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("-- Ann");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is taken all the way to destroyed, so the check below reads the stored
        // value after the screen has closed.
        controller.pause().stop().destroy();

        // QuickReplyActivity reads the signature under R.string.pref_notif_signature_key.
        assertEquals("-- Ann", PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_notif_signature_key), ""));
        // A fresh activity must show the saved text as its summary, so the summary has to come
        // from storage and not from the old dialog.
        SmsMmsPreferenceActivity reopened =
                Robolectric.buildActivity(SmsMmsPreferenceActivity.class).setup().get();
        assertEquals("-- Ann", reopened.findPreference("pref_signature").getSummary());
    }

    @Test
    public void smsDeleteLimitSetInTheDialogIsEnforcedOnTheThread() {
        for (String authority : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        }
        SmsMmsPreferenceActivity activity =
                Robolectric.buildActivity(SmsMmsPreferenceActivity.class).setup().get();
        click(activity, "pref_key_sms_delete_limit");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The limit is 10 against the 11 messages inserted below, so exactly one message has to
        // go.
        findPicker(dialog.getWindow().getDecorView()).setValue(10);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(10, DeleteLimitSettings.getSmsSettings().getLimit(context));
        assertEquals(context.getString(R.string.pref_summary_delete_limit, 10),
                activity.findPreference("pref_key_sms_delete_limit").getSummary());

        // Messages 1 to 11 are dated 1000 to 11000 ms, so "message 1" is the oldest.
        for (int i = 1; i <= 11; i++) {
            ContentValues values = new ContentValues();
            values.put("thread_id", 7L);
            values.put("address", "+15550001");
            values.put("body", "message " + i);
            values.put("date", 1000L * i);
            // Type 1 is the inbox type of the platform SMS columns.
            values.put("type", 1);
            context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        }
        // With 11 messages and a limit of 10, only "message 1" is removed. That leaves 10 rows,
        // with "message 2" first by ascending date.
        DeleteLimitSettings.getInstance().enforceLimit(context, 7L);
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"),
                new String[]{"body"}, "thread_id = ?", new String[]{"7"}, "date ASC");
        assertEquals(10, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("message 2", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void delaySendChoiceIsTheDelayTheBubbleReads() {
        SmsMmsPreferenceActivity activity =
                Robolectric.buildActivity(SmsMmsPreferenceActivity.class).setup().get();
        click(activity, "pref_key_delay_send");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The test expects list position 3 to mean a 3 s delay.
        dialog.getListView().performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, BubbleUtil.getDelaySend(context));
        assertEquals("3s", activity.findPreference("pref_key_delay_send").getSummary());

        // A custom delay over 30 s is refused and leaves the stored delay alone.
        click(activity, "pref_key_delay_send");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        // Item 5 opened a second dialog for a custom value, so that dialog is now the latest one.
        AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.edit_text)).setText("45");
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refused 45 must leave the 3 s chosen above in place.
        assertEquals(3, BubbleUtil.getDelaySend(context));
    }
}
