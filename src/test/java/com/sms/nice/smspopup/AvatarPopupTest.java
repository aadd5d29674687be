package com.sms.nice.smspopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.providers.telephony.TelephonyProvider;
import com.sms.nice.R;
import com.sms.nice.smspopup.ui.SmsPopupActivity;
import com.sms.nice.smspopup.ui.avatar.AvatarPopup;
import com.sms.nice.ui.ComposeMessageActivity;
import com.sms.nice.ui.ConversationListFragment;
import com.sms.nice.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AvatarPopupTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every telephony authority must be served, or the incoming SMS path cannot store or read
        // messages.
        for (String authority : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        }
        // Clears the database singleton, the popup instance and the visibility flags so the
        // incoming path runs as if no screen of the app is showing.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        AvatarPopup.instance = null;
        ConversationListFragment.conversationListVisible = false;
        ComposeMessageActivity.composerVisible = false;
        // the contact picture is looked up at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The bubble only comes out with the avatar preference on.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_popup_avatar_key), true).commit();
    }

    @Test
    public void twoUnreadSmsWaitInTheBubbleWithCountTwoAndATapOpensThePopup() {
        // Two senders, both unread; the second receive returns the popup start for the latest SMS.
        QuickReplyTest.receive(app, "+15550201", "Hi");
        Intent popupIntent = QuickReplyTest.receive(app, "+15550202", "Lunch?");
        assertEquals(SmsPopupActivity.class.getName(), popupIntent.getComponent().getClassName());

        // the popup is closed unread: the bubble comes out with the count
        SmsPopupActivity popup = Robolectric.buildActivity(SmsPopupActivity.class, popupIntent).setup().get();
        popup.findViewById(R.id.popup_close).performClick();
        // Runs two seconds of main-looper time so the bubble's pending work runs and the bubble is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> shown = windows.getViews();
        // The bubble is the most recently added window.
        View bubble = shown.get(shown.size() - 1);
        assertTrue(AvatarPopup.instance.isShowing());
        assertEquals("2", ((TextView) bubble.findViewById(R.id.unread_count_tv)).getText().toString());

        View avatar = bubble.findViewById(R.id.avatar_img);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same spot make a tap rather than a drag.
        avatar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        avatar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SmsPopupActivity.class.getName(), opened.getComponent().getClassName());
        // The popup is opened in avatar mode when it comes from the bubble.
        assertTrue(opened.getBooleanExtra("EXTRA_AVATAR_MODE", false));
        SmsPopupActivity fromBubble = Robolectric.buildActivity(SmsPopupActivity.class, opened).setup().get();
        // Opened from the bubble, the popup starts on the first of the two unread messages.
        assertEquals("1 of 2", ((TextView) fromBubble.findViewById(R.id.popup_count)).getText().toString());
    }
}
