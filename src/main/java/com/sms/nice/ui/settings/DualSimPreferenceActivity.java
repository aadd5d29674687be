package com.sms.nice.ui.settings;

import android.os.Bundle;

import com.sms.nice.R;
import com.sms.nice.base.BasePreferenceActivity;

/**
 * Dual-SIM settings: the switch stored under "pref_enable_dual_sim" (the key
 * dualsim.DetectorFactory.isDualSimEnabled reads), the default SIM ("pref_set_default_sim") and the
 * sending method of each slot ("pref_sending_method_sim_1/2"), the keys MessageUtils reads when it
 * sends.
 */
public class DualSimPreferenceActivity extends BasePreferenceActivity {

    /**
     * Must stay equal to the key in R.xml.preferences_dual_sim and the one dualsim.DetectorFactory
     * reads. Changing only one side loses the stored switch.
     */
    public static final String KEY_ENABLE_DUAL_SIM = "pref_enable_dual_sim";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_dual_sim);
    }
}
