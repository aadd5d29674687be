package com.sms.nice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sms.nice.R;
import com.sms.nice.ui.settings.MessagingPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * Tests for the rate-limit confirmation and the storage warning. Answers are read back from the
 * broadcasts the application has recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class RateLimitTest {

    @Test
    public void yesAndNoBroadcastTheirAnswer() {
        // Each button is on its own activity, so each click sends one broadcast, in click order;
        // the get(0) and get(1) checks depend on that order.
        Robolectric.setupActivity(ConfirmRateLimitActivity.class).findViewById(R.id.btn_yes).performClick();
        Robolectric.setupActivity(ConfirmRateLimitActivity.class).findViewById(R.id.btn_no).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertTrue(answer(sent.get(0)));
        assertFalse(answer(sent.get(1)));
    }

    @Test
    public void timeoutAnswersNo() {
        ConfirmRateLimitActivity activity = Robolectric.setupActivity(ConfirmRateLimitActivity.class);
        // Nothing is sent by 19000 ms, but "no" is sent by 19600 ms. The timeout must therefore
        // fall after 19 s and no later than 19.6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19000));
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertFalse(answer(sent.get(0)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageWarningButtonOpensSettings() {
        WarnOfStorageLimitsActivity activity = Robolectric.setupActivity(WarnOfStorageLimitsActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessagingPreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * The "answer" extra defaults to true, so a broadcast without it fails the assertFalse checks
     * instead of passing them.
     */
    private static boolean answer(Intent intent) {
        assertEquals("com.sms.nice.RATE_LIMIT_CONFIRMED", intent.getAction());
        return intent.getBooleanExtra("answer", true);
    }
}
