package com.sms.nice;

import android.provider.Telephony;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.sms.nice.smspopup.IncomingSms;
import com.sms.nice.ui.ComposeMessageActivity;
import com.sms.nice.ui.ConversationEntry;
import com.sms.nice.ui.ConversationListItem;
import com.sms.nice.ui.HomeActionsTest;
import com.sms.nice.ui.MainActivity;
import com.sms.nice.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() {
        // Uses HomeActionsTest's setup for this test's store.
        new HomeActionsTest().setUp();
        // the private box's and blocker's contacts of an earlier test stay out of this one's
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
    }

    @Test
    public void listsTheThreadsOfTheStore() throws Exception {
        // Three SMS from two numbers; the third joins the first number's thread.
        Start.putInbox(RuntimeEnvironment.getApplication(),
                "+15550001:Hello;+15550002:Are you there;+15550001:Still there?");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.settle();

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Two threads give two rows, not three.
        assertEquals(2, list.getAdapter().getCount());
        // The ListView creates its child rows only once measured and laid out. Without this,
        // getChildCount is 0.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ConversationListItem item = (ConversationListItem) list.getChildAt(i).findViewById(R.id.conversationListItem);
            rows.add(item.getConversation().getRecipients().joinWith(","));
        }
        // Only presence is checked, not order; the message shows the rows found.
        assertTrue(rows.toString(), rows.contains("+15550001") && rows.contains("+15550002"));
    }

    @Test
    public void theToolbarOffersSearchOnceTheListIsIn() throws Exception {
        // Another app is the default SMS app here; search must still be offered.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.settle();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_search));
    }

    @Test
    public void aThreadOpenedFromItsRowLosesItsUnreadDot() throws Exception {
        HomeActionsTest.put("+15550001:Hello");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Start.settle();
        ListView list = HomeActionsTest.list(home.get());
        assertTrue(((ConversationEntry) list.getItemAtPosition(0)).hasUnread());
        // Drains earlier starts, so the next started activity is the one the row click opens.
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // the first start's style picker
        }

        list.performItemClick(null, 0, 0);
        // Opens the thread with the intent the click produced; opening it marks the thread read.
        Robolectric.buildActivity(ComposeMessageActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        // Pausing and resuming makes the home screen reload its list.
        home.pause().resume();
        Start.settle();
        assertFalse(((ConversationEntry) HomeActionsTest.list(home.get()).getItemAtPosition(0)).hasUnread());
    }

    @Test
    public void anSmsArrivingInTheOpenThreadIsReadAndLeavesNoDot() throws Exception {
        HomeActionsTest.put("+15550002:Are you there");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Start.settle();
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // the first start's style picker
        }
        HomeActionsTest.list(home.get()).performItemClick(null, 0, 0);
        // Home is paused and stopped, as when the thread covers it.
        home.pause().stop();
        ActivityController<ComposeMessageActivity> thread = Robolectric.buildActivity(ComposeMessageActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();

        // The SMS arrives while its thread is in the foreground.
        IncomingSms.receiveAll(RuntimeEnvironment.getApplication(), "+15550002:Still there?");
        Start.settle();
        // The earlier message plus the new one.
        assertEquals(2, thread.get().getMessageListView().getAdapter().getCount());
        // The new SMS is stored already read and seen.
        assertEquals(1, HomeActionsTest.count(Telephony.Sms.Inbox.CONTENT_URI,
                "body='Still there?' AND read=1 AND seen=1"));
        thread.pause().stop().destroy();
        // Coming back after the thread is destroyed, as the back key does.
        home.restart().resume();
        Start.settle();
        assertFalse(((ConversationEntry) HomeActionsTest.list(home.get()).getItemAtPosition(0)).hasUnread());
    }
}
