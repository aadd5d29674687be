package com.sms.nice.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;
import com.android.providers.telephony.TelephonyProvider;
import com.sms.nice.R;
import com.sms.nice.data.ConversationStoreTest;
import com.sms.nice.smspopup.IncomingSms;
import com.sms.nice.ui.ComposeMessageActivity;
import com.sms.nice.ui.HomeActionsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class MmsWidgetProviderTest {
    private Context context;
    private ListView list;
    private long first;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        for (String a : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, a);
        }
        // first holds the id of the older thread. Dates 1000 and 2000 put +15550002 first and this
        // one second, and the tap test opens it by this id.
        first = ConversationStoreTest.inbox("+15550001", "Hello there", 1000L, 0);
        ConversationStoreTest.inbox("+15550002", "See you", 2000L, 0);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        widgets.setAlwaysRecreateViewsDuringUpdate(true); // applied in a host view, as a launcher does
        int id = widgets.createWidget(MmsWidgetProvider.class, R.layout.mms_widget);
        // The list comes from the host view the widget manager built, so it carries the widget's
        // own adapter.
        list = (ListView) widgets.getViewFor(id).findViewById(R.id.widget_list);
    }

    /**
     * onCreate is called as a host would before asking for rows. Each call builds a new factory.
     */
    private RemoteViewsService.RemoteViewsFactory factory() {
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(MmsWidgetService.class)
                .onGetViewFactory(new Intent(context, MmsWidgetService.class));
        rows.onCreate();
        return rows;
    }

    /**
     * Builds the row fresh, with no view to reuse.
     */
    private String text(int position, int viewId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void listsBothThreadsWithSenderAndSnippetNewestFirst() {
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("+15550002", text(0, R.id.widget_item_from));
        assertEquals("See you", text(0, R.id.widget_item_snippet));
        assertEquals("+15550001", text(1, R.id.widget_item_from));
        assertEquals("Hello there", text(1, R.id.widget_item_snippet));
    }

    /** The system and the launcher: a data-changed notice for the widget's list has its rows read again. */
    private void launcherFollows(final RemoteViewsService.RemoteViewsFactory rows) {
        // Stands in for the widget service. The view id is taken from the third argument, and only
        // a data-changed call for widget_list reads the rows again. Every call returns null, so a
        // method with a primitive result would fail while this is in place.
        Object service = Proxy.newProxyInstance(IAppWidgetService.class.getClassLoader(),
                new Class<?>[]{IAppWidgetService.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("notifyAppWidgetViewDataChanged") && (Integer) args[2] == R.id.widget_list) {
                            rows.onDataSetChanged();
                        }
                        return null;
                    }
                });
        // This replaces the private field of the manager instance for the rest of the test.
        ReflectionHelpers.setField(AppWidgetManager.getInstance(context), "mService", service);
    }

    @Test
    public void receivedSmsShowsAndDeleteAllEmptiesTheWidget() throws Exception {
        RemoteViewsService.RemoteViewsFactory rows = factory();
        launcherFollows(rows);
        assertEquals(2, rows.getCount());
        // The new row can only show up if the insert leads to a data-changed call that reaches the
        // proxy above.
        IncomingSms.receiveAll(RuntimeEnvironment.getApplication(), "+15550003:On my way");

        // Applying the RemoteViews builds real views, so their texts can be read.
        View row = rows.getViewAt(0).apply(context, list);
        assertEquals("+15550003", ((TextView) row.findViewById(R.id.widget_item_from)).getText().toString());
        assertEquals("On my way", ((TextView) row.findViewById(R.id.widget_item_snippet)).getText().toString());

        // The app is made the default SMS package before delete-all. The count check below needs
        // the delete to go through.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
        HomeActionsTest.overflow(HomeActionsTest.start(""), 1);
        HomeActionsTest.confirm();
        // 0 rows shows that the delete, too, reached the factory through the data-changed hook.
        assertEquals(0, rows.getCount());
    }

    @Test
    public void tappingARowOpensThatThread() {
        final RemoteViewsService.RemoteViewsFactory rows = factory();
        // The launcher's side: each row flagged as a collection item and framed, as its adapter does.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return rows.getItemId(position); }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews item = rows.getViewAt(position);
                // Without this flag, the row's fill-in click intent would not be joined with the
                // list's click template.
                item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                FrameLayout frame = new FrameLayout(parent.getContext());
                frame.addView(item.apply(parent.getContext(), frame));
                return frame;
            }
        });
        // A list that has not been laid out has no child views, so getChildAt(1) would be null.
        // 480x800 gives room for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Child 1 at position 1 is the older thread, the one whose id is first.
        list.performItemClick(list.getChildAt(1), 1, first);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check.
        assertEquals(first, started.getLongExtra(ComposeMessageActivity.EXTRA_THREAD_ID, -1));
    }
}
