package com.sms.nice.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.telephony.TelephonyProvider;
import com.sms.nice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers the provider under every authority it declares, so both the inserts below and
        // the search screen's queries reach it.
        for (String a : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, a);
        }
        // Two of these bodies contain "at" and one does not. matchingMessagesOpenTheirThreads
        // depends on getting exactly 2 rows.
        sms("+15550001", "meet at noon");
        sms("+15550002", "lunch at one");
        sms("+15550003", "call me");
    }

    @Test
    public void matchingMessagesOpenTheirThreads() {
        SearchActivity activity = search("at");
        ListView list = (ListView) activity.findViewById(R.id.search_list);
        assertEquals(2, list.getCount());
        for (int i = 0; i < 2; i++) {
            // Column 1 of the search cursor is read as the thread id, and the opened compose
            // screen must receive that same id.
            long threadId = ((android.database.Cursor) list.getItemAtPosition(i)).getLong(1);
            // The view passed in is null, so the click handler must work only from the position
            // and id.
            list.performItemClick(null, i, list.getItemIdAtPosition(i));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(ComposeMessageActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(threadId, opened.getLongExtra(ComposeMessageActivity.EXTRA_THREAD_ID, -1));
        }
    }

    @Test
    public void noMatchSaysSo() {
        SearchActivity activity = search("zzz");
        ListView list = (ListView) activity.findViewById(R.id.search_list);
        TextView empty = (TextView) activity.findViewById(R.id.search_empty);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty text repeats the query, formatted through search_no_results.
        assertEquals(app.getString(R.string.search_no_results, "zzz"), empty.getText().toString());
    }

    private SearchActivity search(String query) {
        Intent intent = new Intent(app, SearchActivity.class).putExtra("query", query);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private void sms(String address, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        // Type 1 marks a received (inbox) message.
        values.put("type", 1);
        values.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    @Test
    public void theHomeScreensSearchViewOpensTheSearch() {
        // Makes the home screen run as the default SMS app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five 100 ms idles, 500 ms in all, so work the home screen posts with a delay has run
        // before its toolbar menu is read.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        android.support.v7.widget.SearchView view = (android.support.v7.widget.SearchView)
                ((android.support.v7.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu()
                        .findItem(R.id.menu_search).getActionView();
        // submit=true runs the submit path, which must start SearchActivity with the text in the
        // "query" extra.
        view.setQuery("at", true);

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("at", started.getStringExtra("query"));
    }
}
