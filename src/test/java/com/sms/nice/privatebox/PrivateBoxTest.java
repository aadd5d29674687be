package com.sms.nice.privatebox;

import static com.sms.nice.ui.HomeActionsTest.choose;
import static com.sms.nice.ui.HomeActionsTest.count;
import static com.sms.nice.ui.HomeActionsTest.longPress;
import static com.sms.nice.ui.HomeActionsTest.rows;
import static com.sms.nice.ui.HomeActionsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.sms.nice.R;
import com.sms.nice.security.pin.KeyguardPinActivity;
import com.sms.nice.ui.ComposeMessageActivity;
import com.sms.nice.ui.ComposeMessageActivityTest;
import com.sms.nice.ui.HomeActionsTest;
import com.sms.nice.ui.MainActivity;
import com.sms.nice.ui.MessageListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrivateBoxTest {
    private static final Uri PRIVATE_SMS = Uri.parse("content://kk-sms/private");
    private static final Uri PRIVATE_MMS = Uri.parse("content://kk-mms/private");
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        // Reuses the home-screen test setup for the providers and state these tests need.
        new HomeActionsTest().setUp();
        // A stored PIN of 1234 makes the box's lock screen check the PIN rather than ask to set
        // one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("key_lock_type", 1).putString("key_lock_pin", "1234").commit();
        // Two incoming threads; the newer, +15550002, is listed first, so row 0 below is that
        // thread.
        HomeActionsTest.put("+15550001:Hello;+15550002:Are you there");
        home = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
    }

    /** Long-presses the new-message button and types the PIN on the lock screen it opens. */
    private void openBox(String... keys) throws Exception {
        MainActivity activity = home.get();
        // Drains starts already queued so that the next started activity is the lock screen opened
        // by the long-press.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the first start's style picker
        }
        activity.findViewById(R.id.fab).performLongClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity pin = Robolectric.buildActivity(KeyguardPinActivity.class, next).setup().get();
        for (String key : keys) {
            pin.getWindow().getDecorView().findViewWithTag(key).performClick();
        }
        // Pausing and resuming the home screen makes it read the lock result and reload its list.
        home.pause().resume();
        settle();
    }

    @Test
    public void threadMovesIntoTheBoxBehindThePinAndBackOut() throws Exception {
        longPress(home.get(), 0);
        choose(R.string.move_to_privacy);
        // After the move, the public list keeps only the other thread and the message lives in the
        // private store.
        assertEquals(Collections.singletonList("+15550001"), rows(home.get()));
        assertEquals(0, count(Telephony.Sms.CONTENT_URI, "address='+15550002'"));
        assertEquals(1, count(PRIVATE_SMS, "address='+15550002'"));
        assertTrue(PrivateBoxChecker.isPrivateAddress("+15550002"));

        // A wrong PIN leaves the box shut, so the public list is unchanged.
        openBox("key1", "key1", "key1", "key1", "ok");
        assertEquals(Collections.singletonList("+15550001"), rows(home.get()));

        // The right PIN switches the list to the box, which holds only the moved thread.
        openBox("key1", "key2", "key3", "key4", "ok");
        assertEquals(Collections.singletonList("+15550002"), rows(home.get()));

        longPress(home.get(), 0);
        choose(R.string.move_out_of_privacy);
        // Still inside the box: moving the only thread out empties it, and its message goes back
        // to the public store.
        assertEquals(Collections.<String>emptyList(), rows(home.get()));
        assertEquals(1, count(Telephony.Sms.CONTENT_URI, "address='+15550002'"));
        assertFalse(PrivateBoxChecker.isPrivateAddress("+15550002"));

        // Back leaves the app; started again, the home screen lists the thread.
        home.pause().stop().destroy();
        MainActivity again = HomeActionsTest.start("");
        // Newest first, so the thread that came back sits above the other.
        assertEquals(Arrays.asList("+15550002", "+15550001"), rows(again));
    }

    @Test
    public void threadDeletedInTheBoxLeavesThePrivateStore() throws Exception {
        longPress(home.get(), 0);
        choose(R.string.move_to_privacy);
        openBox("key1", "key2", "key3", "key4", "ok");
        longPress(home.get(), 0);
        // Deleting from inside the box must also remove the rows from the private store, not just
        // from the list.
        choose(R.string.menu_delete);
        HomeActionsTest.confirm();
        assertEquals(0, count(PRIVATE_SMS, null));
        assertEquals(Collections.<String>emptyList(), rows(home.get()));
    }

    @Test
    public void aThreadTappedInTheBoxShowsItsOwnMessagesAndKeepsTheReply() throws Exception {
        longPress(home.get(), 0);
        choose(R.string.move_to_privacy);
        longPress(home.get(), 0);
        choose(R.string.move_to_privacy);
        openBox("key1", "key2", "key3", "key4", "ok");
        // Both threads are in the box, newest first, so row 0 is +15550002.
        assertEquals(Arrays.asList("+15550002", "+15550001"), rows(home.get()));

        ComposeMessageActivity thread = openTopThread();
        assertEquals("+15550002", String.valueOf(thread.getSupportActionBar().getTitle()));
        ListAdapter bubbles = thread.getMessageListView().getAdapter();
        // The thread opened from the box shows only its own single message.
        assertEquals(1, bubbles.getCount());
        assertEquals("Are you there", text(thread, 0));

        send(thread, "on my way");
        assertEquals(1, count(PRIVATE_SMS, "body='on my way' AND address='+15550002'"));
        // A reply sent from the box is written to the private store and never to the public SMS
        // table.
        assertEquals(0, count(Telephony.Sms.CONTENT_URI, "body='on my way'"));
    }

    /** Taps the box's top row: its thread on a phone whose SMS radio and service are there. */
    private ComposeMessageActivity openTopThread() throws Exception {
        // The click is by position only; no row view is needed.
        HomeActionsTest.list(home.get()).performItemClick(null, 0, 0);
        ComposeMessageActivity thread = Robolectric.buildActivity(ComposeMessageActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        settle();
        // Declares SMS support and puts a null proxy in for the SMS service so the send path can
        // run; the proxy's methods just return defaults.
        shadowOf(thread.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", ReflectionHelpers.createNullProxy(ISms.class));
        return thread;
    }

    /** Moves the top thread into the box, opens the box and taps that thread there. */
    private ComposeMessageActivity moveTopThreadInAndOpenIt() throws Exception {
        longPress(home.get(), 0);
        choose(R.string.move_to_privacy);
        openBox("key1", "key2", "key3", "key4", "ok");
        return openTopThread();
    }

    private static void send(ComposeMessageActivity thread, String text) throws Exception {
        ((EditText) thread.findViewById(R.id.embedded_text_editor)).setText(text);
        thread.findViewById(R.id.send_button).performClick();
        settle();
    }

    private static String text(ComposeMessageActivity thread, int position) {
        MessageListItem bubble = (MessageListItem) thread.getMessageListView().getAdapter()
                .getView(position, null, thread.getMessageListView());
        return ((TextView) bubble.findViewById(R.id.text_view)).getText().toString();
    }

    @Test
    public void aReplyInTheBoxShowsAsABubbleAtOnce() throws Exception {
        ComposeMessageActivity thread = moveTopThreadInAndOpenIt();

        send(thread, "Nine works, see you");
        // The sent reply is added as a second bubble without reopening the thread.
        assertEquals(2, thread.getMessageListView().getAdapter().getCount());
        assertEquals("Nine works, see you", text(thread, 1));
        assertEquals(1, count(PRIVATE_SMS, "body='Nine works, see you'"));
    }

    @Test
    public void anMmsSentInTheBoxStaysInThePrivateStore() throws Exception {
        ComposeMessageActivity thread = moveTopThreadInAndOpenIt();

        ComposeMessageActivityTest.attachPicture(thread, "pic", 0);
        send(thread, "Private pic");
        // Until the send result arrives the MMS waits in the private outbox.
        assertEquals(1, count(PRIVATE_MMS.buildUpon().appendPath("outbox").build(), null));
        ComposeMessageActivityTest.sentPdu();

        // The send result moves it to the private sent box; the public MMS table stays empty.
        assertEquals(1, count(PRIVATE_MMS.buildUpon().appendPath("sent").build(), null));
        assertEquals(0, count(Telephony.Mms.CONTENT_URI, null));
        // The box thread is reused, not duplicated, in the shared threads table.
        assertEquals(1, count(Telephony.Threads.CONTENT_URI, null));
        assertEquals(2, thread.getMessageListView().getAdapter().getCount());
        // Bubble 1 is the MMS, and its picture is loaded from the private store.
        assertEquals(120, ComposeMessageActivityTest.pictureOf(thread, 1).getWidth());
    }

    @Test
    public void aThreadWithAnMmsMovesIntoTheBoxWithItsPicture() throws Exception {
        ComposeMessageActivity thread = openTopThread();
        ComposeMessageActivityTest.attachPicture(thread, "pic", 0);
        send(thread, "Public pic");
        ComposeMessageActivityTest.sentPdu();
        // The MMS is first sent from the public thread, so it starts in the public store.
        assertEquals(1, count(Telephony.Mms.Sent.CONTENT_URI, null));
        thread.finish();

        longPress(home.get(), 0);
        choose(R.string.move_to_privacy);
        // Moving the thread takes the MMS out of the public table as well.
        assertEquals(0, count(Telephony.Mms.CONTENT_URI, null));
        openBox("key1", "key2", "key3", "key4", "ok");
        ComposeMessageActivity box = openTopThread();
        assertEquals(2, box.getMessageListView().getAdapter().getCount());
        // The picture travels with the MMS into the box.
        assertEquals(120, ComposeMessageActivityTest.pictureOf(box, 1).getWidth());
    }

    @Test
    public void withNoLockSetTheDrawersPrivateBoxShowsTheBox() throws Exception {
        longPress(home.get(), 0);
        choose(R.string.move_to_privacy);
        // With no lock stored, opening the box asks for no PIN.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("key_lock_type").remove("key_lock_pin").commit();
        ListView items = HomeActionsTest.find(home.get().findViewById(R.id.navigation_fragment), ListView.class);
        // Position 2 of the drawer's list opens the private box.
        items.performItemClick(null, 2, 2);
        settle();
        assertEquals(Collections.singletonList("+15550002"), rows(home.get()));
    }
}
