package com.sms.nice.smspopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sms.nice.QueryOnlyProvider;
import com.sms.nice.R;
import com.sms.nice.smspopup.provider.ContactsTable;
import com.sms.nice.smspopup.ui.ConfigContactsActivity;
import com.sms.nice.smspopup.ui.SmsAdditionalAcivity;
import com.sms.nice.smspopup.ui.SmsNotifyDefaultAcivity;
import com.sms.nice.smspopup.ui.SmsPopupActivity;
import com.sms.nice.smspopup.util.NotificationInfo;
import com.sms.nice.transaction.MessagingNotification;
import com.sms.nice.ui.HomeActionsTest;
import com.sms.nice.ui.MainActivity;
import com.sms.nice.ui.settings.NotificationPopupPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Default on; the last argument names the per-contact column that can override the global
     * switch.
     */
    private boolean popupEnabled() {
        return new NotificationInfo(context, null, null, "+15550001")
                .isEnabled(R.string.pref_popup_enabled_key, true, "contact_popup_enabled");
    }

    @Test
    public void popupSwitchTurnsThePopupOffAndOnForTheIncomingPath() {
        NotificationPopupPreferenceActivity activity =
                Robolectric.buildActivity(NotificationPopupPreferenceActivity.class).setup().get();
        Preference popup = activity.findPreference(context.getString(R.string.pref_popup_enabled_key));
        assertTrue(popupEnabled());
        // Each click flips the global popup switch and the incoming path reads the new value.
        popup.performClick(activity.getPreferenceScreen());
        assertFalse(popupEnabled());
        popup.performClick(activity.getPreferenceScreen());
        assertTrue(popupEnabled());
    }

    private long addContact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put("contact_displayname", name);
        v.put("address", number);
        Uri uri = context.getContentResolver().insert(ContactsTable.ContactsUris.CONTENT_URI, v);
        return Long.parseLong(uri.getLastPathSegment());
    }

    @Test
    public void remindersSetForOneContactAreKeptForThatContactOnly() {
        addContact("Alice", "+15550001");
        long bob = addContact("Bob", "+15550002");
        ConfigContactsActivity activity = Robolectric.buildActivity(ConfigContactsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.contacts_list);
        shadowOf(list).populateItems();
        // Row 1 is Bob, the second contact; Alice's row is left alone.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.reminders_enabled)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.reminder_interval)).setSelection(2); // 5 minutes
        ((Spinner) dialog.findViewById(R.id.reminder_count)).setSelection(1); // 2 times
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Cursor c = context.getContentResolver().query(ContactsTable.ContactsUris.CONTENT_URI, new String[] {
                "_id", "enable_reminders", "reminder_interval", "number_of_reminders" }, null, null, "_id");
        // Alice's row must remain, with reminders still off.
        assertEquals(2, c.getCount());
        while (c.moveToNext()) {
            boolean isBob = c.getLong(0) == bob;
            assertEquals(isBob ? 1 : 0, c.getInt(1));
            if (isBob) {
                // The spinner's third entry is stored as 5 minutes and the second as 2 reminders.
                assertEquals(5, c.getInt(2));
                assertEquals(2, c.getInt(3));
            }
        }
        c.close();
    }

    /** Ticks a box of Popup notifications > Additional. */
    private void tick(int key) {
        // A fresh settings screen per tick, so each click toggles the stored value once.
        SmsAdditionalAcivity settings = Robolectric.buildActivity(SmsAdditionalAcivity.class).setup().get();
        settings.findPreference(context.getString(key)).performClick(settings.getPreferenceScreen());
    }

    /** An SMS from +15550003 arrives: the notification's title and text, the popup's sender and text. */
    private String shown(String text) {
        // The popup start comes from this receive; the notification is the last one posted.
        Intent popupIntent = QuickReplyTest.receive((Application) context, "+15550003", text);
        Notification n = latestNotification();
        SmsPopupActivity popup = Robolectric.buildActivity(SmsPopupActivity.class, popupIntent).setup().get();
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + "|" + ((TextView) popup.findViewById(R.id.popup_from)).getText()
                + "|" + ((TextView) popup.findViewById(R.id.popup_body)).getText();
    }

    private Notification latestNotification() {
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return shown.get(shown.size() - 1);
    }

    @Test
    public void hiddenTextAndSenderShowANeutralLineInTheNotificationAndThePopup() {
        QuickReplyTest.phone((Application) context);
        tick(R.string.pref_privacy_key);
        // The text switch hides only the body; the sender switch then also hides the number, and
        // ticking both again restores everything.
        assertEquals("+15550003|New message|+15550003|New message", shown("Meet at 6"));
        tick(R.string.pref_privacy_sender_key);
        assertEquals("New message|New message|New message|New message", shown("Meet at 7"));
        tick(R.string.pref_privacy_key);
        tick(R.string.pref_privacy_sender_key);
        assertEquals("+15550003|Meet at 8|+15550003|Meet at 8", shown("Meet at 8"));
    }

    @Test
    public void hiddenSenderAndTextHoldInTheNotificationAfterADeleteAndHideThePhoto() throws Exception {
        new HomeActionsTest().setUp();
        QuickReplyTest.phone((Application) context);
        Robolectric.setupContentProvider(ContactsWithPhoto.class, "com.android.contacts");
        tick(R.string.pref_privacy_key);
        tick(R.string.pref_privacy_sender_key);
        SmsPopupActivity popup = Robolectric.buildActivity(SmsPopupActivity.class,
                QuickReplyTest.receive((Application) context, "+15550001", "Bring the cake")).setup().get();
        // With the sender hidden, the popup shows the plain frame even though Ann has a photo.
        assertSame(SmsPopupActivity.CONTACT_ICON_FRAME, ((ImageView) popup.findViewById(R.id.popup_photo)).getDrawable());

        QuickReplyTest.receive((Application) context, "+15550003", "Meet at 8");
        MainActivity home = HomeActionsTest.start("");
        // The home list shows Ann by name since the contacts provider knows her number.
        HomeActionsTest.longPress(home, HomeActionsTest.rows(home).indexOf("Ann"));
        HomeActionsTest.choose(R.string.menu_delete);
        HomeActionsTest.confirm();
        // After the delete the notification is posted again for the remaining message, and it must
        // still hide sender and text.
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MessagingNotification.NOTIFICATION_ID);
        assertEquals("New message|New message", n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The phone's contacts: +15550001 is Ann, who has a photo. */
    public static class ContactsWithPhoto extends HomeActionsTest.Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only photo lookups are answered here; every other query goes to the plain contacts.
            if (!uri.getPath().endsWith("/photo")) {
                return super.query(uri, projection, selection, args, sort);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Any small valid PNG works as a photo.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] { png.toByteArray() });
            return c;
        }
    }

    @Test
    public void chosenRingtoneIsTheSoundOfTheNextNotificationAndOfItsChannel() {
        QuickReplyTest.phone((Application) context);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Uri chime = Uri.parse("content://media/internal/audio/media/7");
        SmsNotifyDefaultAcivity settings = Robolectric.buildActivity(SmsNotifyDefaultAcivity.class).setup().get();
        settings.findPreference(context.getString(R.string.pref_notif_sound_key)).performClick(settings.getPreferenceScreen());
        // The sound row opens the ringtone picker, and its result is fed back as if the user
        // picked the chime.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chime));

        shown("Meet at 6");
        Notification n = latestNotification();
        assertEquals(chime, n.sound);
        // The sound must be set on the channel too, since newer Android versions take it from the
        // channel, not the notification.
        assertEquals(chime, ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(n.getChannelId()).getSound());
    }

    @Test
    public void pickedRingtoneIsNamedInTheSummary() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        SmsNotifyDefaultAcivity activity = Robolectric.buildActivity(SmsNotifyDefaultAcivity.class).setup().get();
        Preference sound = activity.findPreference(context.getString(R.string.pref_notif_sound_key));
        // The listener must accept the change, and the summary comes from the media store's title
        // for that URI.
        assertTrue(sound.getOnPreferenceChangeListener().onPreferenceChange(sound, "content://media/internal/audio/media/7"));
        assertEquals("Chime", sound.getSummary().toString());
    }

    /** The device's media store, holding one ringtone. */
    public static class MediaProvider extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Any column other than the title gets "7", matching the id at the end of the
                // chime's URI.
                row[i] = "title".equals(projection[i]) ? "Chime" : "7";
            }
            c.addRow(row);
            return c;
        }
    }
}
