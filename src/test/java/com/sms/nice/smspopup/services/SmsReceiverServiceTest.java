package com.sms.nice.smspopup.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.android.providers.telephony.TelephonyProvider;
import com.sms.nice.blocker.BlockerDatabase;
import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.privatebox.PrivateBoxChecker;
import com.sms.nice.smspopup.IncomingSms;
import com.sms.nice.smspopup.provider.PopupMessage;
import com.sms.nice.smspopup.receiver.SmsReceiver;
import com.sms.nice.smspopup.ui.SmsPopupActivity;
import com.sms.nice.ui.ComposeMessageActivity;
import com.sms.nice.ui.ConversationListFragment;
import com.sms.nice.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        for (String authority : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        }
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // no screen of the app is in front (other tests may have left one so)
        ConversationListFragment.conversationListVisible = false;
        ComposeMessageActivity.composerVisible = false;
    }

    /** The radio delivers the SMS to the app's receiver, which hands it to the service. */
    private void receive(String from, String text) {
        new SmsReceiver().onReceive(app, IncomingSms.deliver(from, text));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SmsReceiverService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SmsReceiverService.class, service).create().get().onHandleIntent(service);
    }

    private Cursor inbox(String from, int store) {
        return SmsMmsDbManager.query(app, Telephony.Sms.Inbox.CONTENT_URI,
                new String[] { "thread_id", "body", "read" }, "address = ?", new String[] { from },
                "date ASC", store);
    }

    @Test
    public void newNumberIsStoredUnreadNotifiedAndPoppedUpAndItsSecondSmsJoinsTheThread() {
        receive("+15550003", "Hi");

        Cursor c = inbox("+15550003", 0);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Hi", c.getString(1));
        assertEquals(0, c.getInt(2));
        long thread = c.getLong(0);
        c.close();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(
                app.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("+15550003", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hi", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(SmsPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("+15550003", popup.getStringExtra(PopupMessage.EXTRAS_FROM_ADDRESS));
        assertEquals("Hi", popup.getStringExtra(PopupMessage.EXTRAS_MESSAGE_BODY));

        receive("+15550003", "Again");
        c = inbox("+15550003", 0);
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertEquals(thread, c.getLong(0));
        c.close();
    }

    @Test
    public void blockedNumberGoesToTheBlockerNotTheInboxAndGetsNoPopup() {
        BlockerDatabase.BlacklistEntry entry = new BlockerDatabase.BlacklistEntry();
        entry.phone = "+15550004";
        entry.name = "Spam";
        BlockerDatabase.addBlacklistEntry(entry);

        receive("+15550004", "Buy now");

        Cursor c = inbox("+15550004", 0);
        assertEquals(0, c.getCount());
        c.close();
        assertEquals(1, BlockerDatabase.getMessageCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void privateBoxContactGoesToThePrivateStoreAndGetsNoPopup() {
        HashMap<String, String> contacts = new HashMap<String, String>();
        contacts.put("+15550005", "Eve");
        PrivateBoxChecker.addContacts(contacts);

        receive("+15550005", "Secret");

        Cursor c = inbox("+15550005", 0);
        assertEquals(0, c.getCount());
        c.close();
        c = inbox("+15550005", 1);
        assertEquals(1, c.getCount());
        c.close();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void strangerFromSecondSimIsCheckedAgainstThePublicThreads() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_collapse_unnamed_contacts_messages", true)
                .putBoolean("stranger_popup_windows", false).commit();
        new SmsReceiver().onReceive(app, IncomingSms.deliver("+15550006", "Who am I"));
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(
                IncomingSms.deliver("+15550006", "Who am I"));

        // SIM 2 (id 1) must not be read as the private store when looking for strangers
        SmsReceiverService.showSmsPopup(app, new PopupMessage(app, parts,
                System.currentTimeMillis(), null, false, 1));

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void messageReceivedActionNotifiesTheMessageItCarries() {
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(
                IncomingSms.deliver("+15550007", "Passed on"));
        Intent intent = new Intent("com.sms.nice.smspopup.MESSAGE_RECEIVED").putExtras(
                new PopupMessage(app, parts, System.currentTimeMillis(), null, false, -1).toBundle());

        Robolectric.buildService(SmsReceiverService.class, intent).create().get().onHandleIntent(intent);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(
                app.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Passed on", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
