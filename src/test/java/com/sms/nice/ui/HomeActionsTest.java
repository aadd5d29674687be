package com.sms.nice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.providers.telephony.TelephonyProvider;
import com.sms.nice.MmsApp;
import com.sms.nice.QueryOnlyProvider;
import com.sms.nice.R;
import com.sms.nice.Start;
import com.sms.nice.blocker.BlockerActivity;
import com.sms.nice.data.IndividualData;
import com.sms.nice.drawerlayout.DrawerLayout;
import com.sms.nice.favourite.FavouriteActivity;
import com.sms.nice.security.pin.KeyguardPinActivity;
import com.sms.nice.store.ThemeTabActivity;
import com.sms.nice.ui.settings.MessagingPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {
    static final String THREE = "+15550001:Hello;+15550002:Are you there;+15550003:Call me";

    /** The phone's contacts: +15550001 is Ann. */
    public static class Contacts extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.getPath().startsWith("/phone_lookup") || uri.getLastPathSegment().endsWith("5550001")) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = projection[i].matches("number|data1") ? "+15550001" : projection[i].equals("_id") ? (Object) 7 : "Ann";
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    @Before
    public void setUp() {
        for (String authority : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        }
        // Deleting, pinning and moving threads are offered to the default SMS app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        MmsApp.setQueryNeeded(true);
    }

    public static void settle() throws Exception {
        Method settle = Start.class.getDeclaredMethod("settle");
        settle.setAccessible(true);
        settle.invoke(null);
    }

    /** The launcher with these received SMS in the store ("number:text;..."). */
    public static MainActivity start(String sms) throws Exception {
        put(sms);
        return launch(MainActivity.class, null);
    }

    public static void put(String sms) throws Exception {
        Method put = Start.class.getDeclaredMethod("putInbox", Context.class, String.class);
        put.setAccessible(true);
        put.invoke(null, RuntimeEnvironment.getApplication(), sms);
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    public static ListView list(Activity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The rows' numbers, top first ("" for the strangers folder). */
    public static List<String> rows(Activity activity) throws Exception {
        ListView list = list(activity);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ConversationListItem item = (ConversationListItem) list.getChildAt(i).findViewById(R.id.conversationListItem);
            rows.add(item.getConversation() == null ? "" : item.getConversation().getRecipients().joinWith(","));
        }
        return rows;
    }

    /** Holds a finger on the row until the list's long press fires. */
    public static void longPress(Activity activity, int position) throws Exception {
        ListView list = list(activity);
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 500, TimeUnit.MILLISECONDS);
        list.onTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, y, 0));
    }

    /** Chooses the item with this title in the menu dialog on top. */
    public static void choose(int title) throws Exception {
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = find(menu.getWindow().getDecorView(), ListView.class);
        String text = menu.getContext().getString(title);
        for (int i = 0; i < items.getCount(); i++) {
            if (text.equals(String.valueOf(((android.view.MenuItem) items.getItemAtPosition(i)).getTitle()))) {
                items.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    public static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Chooses entry n (0 mark all read, 1 delete all) of the toolbar's overflow menu. */
    public static void overflow(MainActivity activity, int n) throws Exception {
        activity.invalidateOptionsMenu();
        settle();
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(Menu.FIRST + 99).getActionView().performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        items.performItemClick(null, n, n);
        settle();
    }

    /** Lets the drawer slide: frames pass and the screen is drawn. */
    static void slide(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    public static int count(Uri uri, String selection) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void pinnedThreadMovesToTheTop() throws Exception {
        MainActivity activity = start(THREE);
        assertEquals(Arrays.asList("+15550003", "+15550002", "+15550001"), rows(activity));
        longPress(activity, 2);
        choose(R.string.menu_pin);
        assertEquals(Arrays.asList("+15550001", "+15550003", "+15550002"), rows(activity));
    }

    @Test
    public void multiSelectPinsEverySelectedThread() throws Exception {
        MainActivity activity = start(THREE);
        longPress(activity, 0);
        choose(R.string.menu_multi_mode);
        ListView list = list(activity);
        list.performItemClick(list.getChildAt(2), 2, 2);
        Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(list)).getMenu().performIdentifierAction(R.id.pin, 0);
        settle();
        assertEquals("+15550002", rows(activity).get(2));
    }

    @Test
    public void deletedThreadLeavesTheListAndTheStore() throws Exception {
        MainActivity activity = start(THREE);
        longPress(activity, 1);
        choose(R.string.menu_delete);
        confirm();
        assertEquals(Arrays.asList("+15550003", "+15550001"), rows(activity));
        assertEquals(0, count(Telephony.Sms.CONTENT_URI, "address='+15550002'"));
    }

    @Test
    public void markAllReadThenDeleteAllFromTheOverflowMenu() throws Exception {
        MainActivity activity = start(THREE);
        overflow(activity, 0);
        ListView list = list(activity);
        for (int i = 0; i < list.getCount(); i++) {
            assertFalse(((ConversationEntry) list.getItemAtPosition(i)).hasUnread());
        }
        assertEquals(0, count(Telephony.Sms.CONTENT_URI, "read=0"));

        overflow(activity, 1);
        confirm();
        assertEquals(0, count(Telephony.Sms.CONTENT_URI, null));
        assertEquals(0, list(activity).getCount());
    }

    @Test
    public void strangersThreadsShowUnderTheirFolder() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_collapse_unnamed_contacts_messages", true).commit();
        MainActivity activity = start(THREE);
        List<String> rows = rows(activity);
        assertEquals(Arrays.asList("", "Ann"), rows);
        list(activity).performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StrangerConversationList.class.getName(), next.getComponent().getClassName());

        StrangerConversationList strangers = launch(StrangerConversationList.class, next);
        assertEquals(Arrays.asList("+15550003", "+15550002"), rows(strangers));
        strangers.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(strangers).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPinnedThreadMovesToTheTopWithStrangersCollapsed() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_collapse_unnamed_contacts_messages", true).commit();
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        MainActivity activity = start(THREE);
        longPress(activity, 1);
        choose(R.string.menu_pin);
        assertEquals(Arrays.asList("Ann", ""), rows(activity));
    }

    @Test
    public void threadSettingsOpenForThePressedThread() throws Exception {
        MainActivity activity = start(THREE);
        longPress(activity, 1);
        choose(R.string.config_thread);
        Intent next = shadowOf(activity).getNextStartedActivity();
        IndividualData data = (IndividualData) next.getSerializableExtra("data");
        assertEquals("+15550002", data.getAddress());
        assertEquals(IndividualSettingActivity.class.getName(), next.getComponent().getClassName());
        IndividualSettingActivity settings = launch(IndividualSettingActivity.class, next);
        settings.getWindow().getDecorView().findViewWithTag("mute").performClick();
        assertTrue(com.sms.nice.util.MessageUtils.getMuteList(settings).contains("15550002"));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("key_lock_type", 1).putString("key_lock_pin", "1234").commit();
        MainActivity activity = start("");
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        String[] screens = {MessagingPreferenceActivity.class.getName(), ThemeTabActivity.class.getName(),
                KeyguardPinActivity.class.getName(), ComposeMessageActivity.class.getName(),
                FavouriteActivity.class.getName(), BlockerActivity.class.getName(),
                AppLockActivity.class.getName(), Intent.ACTION_VIEW};
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the first start's style picker
        }
        // Item 0 (settings) starts through startActivityIfNeeded, which Robolectric does not record.
        for (int i = 1; i < screens.length; i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
            slide(activity);
            assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
            ListView items = find(activity.findViewById(R.id.navigation_fragment), ListView.class);
            items.performItemClick(null, i, i);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertTrue("item " + i, next != null);
            assertEquals(screens[i], next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            slide(activity);
            assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        }
    }
}
