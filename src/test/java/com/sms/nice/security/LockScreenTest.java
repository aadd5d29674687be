package com.sms.nice.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sms.nice.security.pin.KeyguardPinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * findViewWithTag gives null for an unknown tag, so a mistyped tag fails here with a
     * NullPointerException.
     */
    static void press(Activity screen, String... tags) {
        for (String tag : tags) {
            screen.getWindow().getDecorView().findViewWithTag(tag).performClick();
        }
    }

    private static KeyguardPinActivity pinScreen(Context context) {
        Intent intent = new Intent(context, KeyguardPinActivity.class)
                .putExtra(LockScreenActivity.EXTRA_LOCK_TYPE, SecurityUtils.LockType.PRIVATE_BOX.name());
        return Robolectric.buildActivity(KeyguardPinActivity.class, intent).setup().get();
    }

    @Test
    public void pinSetOnThePadThenOnlyTheRightPinOpensTheBox() {
        Context context = RuntimeEnvironment.getApplication();
        // No lock stored yet: the PIN screen sets one, typed twice.
        KeyguardPinActivity setup = pinScreen(context);
        press(setup, "key1", "key2", "key3", "key4", "ok", "key1", "key2", "key3", "key4", "ok");
        assertTrue(setup.isFinishing());
        assertEquals("1234", SecurityUtils.getPin(context));
        assertEquals(SecurityUtils.LOCK_PIN, SecurityUtils.getLockType(context));

        KeyguardPinActivity check = pinScreen(context);
        press(check, "key1", "key1", "key1", "key1", "ok");
        assertFalse(check.isFinishing());
        // A wrong PIN leaves the box still locked.
        assertTrue(SecurityUtils.isLockRequired(context, SecurityUtils.LockType.PRIVATE_BOX));
        press(check, "key1", "key2", "key3", "key4", "ok");
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // The right PIN both finishes the screen with RESULT_OK and clears the box's lock
        // requirement.
        assertFalse(SecurityUtils.isLockRequired(context, SecurityUtils.LockType.PRIVATE_BOX));
    }

    @Test
    public void setupWithDifferentConfirmationStoresNothing() {
        Context context = RuntimeEnvironment.getApplication();
        KeyguardPinActivity setup = pinScreen(context);
        // The second entry differs from the first, so setup neither finishes nor stores a lock.
        press(setup, "key1", "key2", "key3", "key4", "ok", "key4", "key3", "key2", "key1", "ok");
        assertFalse(setup.isFinishing());
        assertFalse(SecurityUtils.hasLock(context));
    }
}
