package com.sms.nice.ui.settings;

import android.content.Context;
import android.preference.SwitchPreference;

import com.sms.nice.dualsim.DetectorFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DualSimPreferenceActivityTest {

    @Test
    public void dualSimSwitchIsTheKeyTheDetectorReads() {
        Context context = RuntimeEnvironment.getApplication();
        DualSimPreferenceActivity screen =
                Robolectric.buildActivity(DualSimPreferenceActivity.class).setup().get();
        SwitchPreference enable = (SwitchPreference) screen.findPreference("pref_enable_dual_sim");
        // Off by default; one click turns it on. The screen and DetectorFactory must use the same
        // "pref_enable_dual_sim" key.
        assertFalse(DetectorFactory.isDualSimEnabled(context));
        enable.performClick(screen.getPreferenceScreen());
        assertTrue(DetectorFactory.isDualSimEnabled(context));
    }
}
