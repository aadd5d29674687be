package com.sms.nice.security;

import static com.sms.nice.security.LockScreenTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;

import com.sms.nice.ui.AppLockActivity;
import com.sms.nice.util.ActivityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @Test
    public void appLockWithPatternAsksWhenTheAppReturnsToTheFront() {
        // Clears the pending lock so opening the settings screen itself starts no lock screen.
        ActivityTracker.setLockRequired(false);
        ActivityController<AppLockActivity> controller = Robolectric.buildActivity(AppLockActivity.class).setup();
        AppLockActivity settings = controller.get();
        CheckBoxPreference lock = (CheckBoxPreference) settings.findPreference("pref_app_lock");
        // Calls the listener directly, as a tick on the box would.
        lock.getOnPreferenceChangeListener().onPreferenceChange(lock, true);

        // No lock stored: turning the lock on opens the pattern setup.
        Intent setupIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockPatternActivity.class.getName(), setupIntent.getComponent().getClassName());
        ActivityController<LockPatternActivity> setup = Robolectric.buildActivity(LockPatternActivity.class, setupIntent).setup();
        // The pattern is drawn twice: once to set it and once to confirm.
        press(setup.get(), "cell0", "cell1", "cell2", "cell5", "ok", "cell0", "cell1", "cell2", "cell5", "ok");
        assertTrue(setup.get().isFinishing());
        setup.pause().stop().destroy();
        controller.pause().resume();
        // Coming back from the setup must not count as returning to the front, so no lock screen
        // starts.
        assertNull(shadowOf(settings).getNextStartedActivity());

        // The app goes to the back and comes to the front again.
        controller.pause().stop();
        // A stop followed by restart is the app coming back to the front, which must ask for the
        // pattern.
        controller.restart().resume();
        Intent lockIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockPatternActivity.class.getName(), lockIntent.getComponent().getClassName());
        LockPatternActivity screen = Robolectric.buildActivity(LockPatternActivity.class, lockIntent).setup().get();
        // A shorter pattern is wrong: the screen stays open.
        press(screen, "cell0", "cell1", "cell2", "ok");
        assertFalse(screen.isFinishing());
        press(screen, "cell0", "cell1", "cell2", "cell5", "ok");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void lockModeChosenInTheDialogIsTheOneTheLockReads() {
        AppLockActivity settings = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        Preference row = settings.findPreference("key_app_lock_mode");
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 of the dialog is the after-screen-lock mode; the test checks the lock reads the
        // same value the summary shows.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(SecurityUtils.MODE_SCREEN_LOCK, SecurityUtils.getAppLockMode(settings));
        assertEquals(settings.getString(com.sms.nice.R.string.after_screen_is_locked), row.getSummary());
    }
}
