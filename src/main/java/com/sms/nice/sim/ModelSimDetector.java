/*
 * Chooses SIM detectors from the lower-cased device model string, treating a null model as empty
 * so it falls through to the general chain.
 */
package com.sms.nice.sim;

import android.content.Context;

import com.sms.nice.telephony.TelephonyHelper;

/**
 * Picks a SIM detector by device model.
 */
public class ModelSimDetector implements SimDetector {

    @Override
    public SimInfo probe(Context context, boolean forceRefresh) {
        String model = TelephonyHelper.getModel();
        if (model == null) model = "";
        model = model.toLowerCase();

        SimInfo result = null;

        if (model.indexOf("xt390") > -1) {
            result = new GeminiDetector().probe(context, forceRefresh);
        }

        // An xt532 match replaces any result from the xt390 step; otherwise the next three
        // detectors run in order, each only while the result is still null.
        if (model.indexOf("xt532") > -1) {
            result = new Xt532SimDetector().probe(context, forceRefresh);
        } else {
            if (result == null) result = new MSimTypeDetector().probe(context, forceRefresh);
            if (result == null) result = new SecondarySlotSimDetector().probe(context, forceRefresh);
            if (result == null) result = new MSimDetector2().probe(context, forceRefresh);
        }

        return result;
    }
}
