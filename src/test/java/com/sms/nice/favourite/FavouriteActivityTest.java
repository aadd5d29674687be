package com.sms.nice.favourite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.ui.ComposeMessageActivity;
import com.sms.nice.ui.HomeActionsTest;
import com.sms.nice.ui.MainActivity;
import com.sms.nice.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FavouriteActivityTest {

    @Before
    public void freshDatabase() {
        // Drop the DatabaseHelper singleton so one test's favourites are not seen by the next.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
    }

    private static void add(String name, String body, String date) {
        // The address comes from the name's length: "Ann" and "Bob" both give "+15550003".
        add(name, "+1555000" + name.length(), body, date);
    }

    private static void add(String name, String address, String body, String date) {
        FavouriteDao.FavouriteRecord r = new FavouriteDao.FavouriteRecord();
        r.name = name;
        r.address = address;
        r.body = body;
        r.date = date;
        FavouriteDao.insert(r);
    }

    /** Holds a finger on the row past the long-press delay and picks item {@code index} of its menu. */
    private static void longPressAndChoose(FavouriteActivity activity, int row, int index) {
        ListView list = activity.findViewById(R.id.list_view);
        // The touch goes to the row's aa child, not to the row itself.
        View target = list.getChildAt(row).findViewById(R.id.aa);
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu's item list is the first child of the dialog's content view.
        ListView items = (ListView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        // Menu indices used here: 0 copy, 1 forward, 2 reply, 3 remove.
        items.performItemClick(null, index, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsNewestFirstAndCopyPutsBodyOnClipboard() {
        // Dates are strings. Bob's "2000" is newer, so Bob is row 0.
        add("Ann", "older message", "1000");
        add("Bob", "newer message", "2000");
        FavouriteActivity activity = Robolectric.setupActivity(FavouriteActivity.class);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bob", text(list, 0, R.id.name));
        assertEquals("older message", text(list, 1, R.id.body));

        // Copy on row 0 puts Bob's body on the clipboard.
        longPressAndChoose(activity, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("newer message", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void forwardOpensThisAppsComposerWithTheBody() {
        add("Ann", "pass it on", "1000");
        FavouriteActivity activity = Robolectric.setupActivity(FavouriteActivity.class);
        longPressAndChoose(activity, 0, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), next.getComponent().getClassName());
        // The body travels as the "sms_body" extra.
        assertEquals("pass it on", next.getStringExtra("sms_body"));
    }

    /** Reply opens the sender's thread with its bubbles. */
    private static ComposeMessageActivity replyTo(FavouriteActivity activity, int row) throws Exception {
        longPressAndChoose(activity, row, 2);
        // Robolectric only records the started intent, so the composer is built from it here.
        ComposeMessageActivity thread = Robolectric.buildActivity(ComposeMessageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        HomeActionsTest.settle();
        return thread;
    }

    @Test
    public void replyToAFavouriteFromAPrivateThreadAnswersInThatThread() throws Exception {
        // HomeActionsTest's setup and home screen create the threads and move +15550304 to the
        // private store.
        new HomeActionsTest().setUp();
        MainActivity home = HomeActionsTest.start(
                "+15550304:Bring the blue folder;+15550304:Locker 12, code 0815;+15550003:Hello");
        HomeActionsTest.longPress(home, HomeActionsTest.rows(home).indexOf("+15550304"));
        HomeActionsTest.choose(R.string.move_to_privacy);
        add("Ann", "Hello", "1000");
        // This favourite's address matches the private thread of two messages. Ann's "+15550003"
        // matches the public thread of one.
        add("+15550304", "+15550304", "Locker 12, code 0815", "2000");
        FavouriteActivity activity = Robolectric.setupActivity(FavouriteActivity.class);

        // Row 0 is the newer favourite (date "2000"), from the private sender, and its thread
        // shows both messages.
        assertEquals(2, replyTo(activity, 0).getMessageListView().getAdapter().getCount());
        // a public sender's favourite still answers in the device store's thread
        assertEquals(1, replyTo(activity, 1).getMessageListView().getAdapter().getCount());
    }

    @Test
    public void removeOneLeavesOne() {
        add("Ann", "first", "1000");
        add("Bob", "second", "2000");
        FavouriteActivity activity = Robolectric.setupActivity(FavouriteActivity.class);
        // Remove on row 0 drops the newer "second" and leaves "first".
        longPressAndChoose(activity, 0, 3);
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, FavouriteDao.queryAll().size());
        assertEquals("first", FavouriteDao.queryAll().get(0).body);
    }

    @Test
    public void withNoneTheExplanationShows() {
        FavouriteActivity activity = Robolectric.setupActivity(FavouriteActivity.class);
        // With no favourites the explanation shows and the list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.explain_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_view).getVisibility());
    }
}
