/*
 * Picks a SIM detector for the device by trying detectors in a fixed order and returning the first
 * non-null probe result. The lowercased model string steers the order. Some model substrings get a
 * dedicated short list first. Any device left without a result then runs a general chain of every
 * detector. Each attempt builds a new detector instance, so no cached manager is shared between
 * attempts.
 */
package com.sms.nice.sim;

import android.content.Context;

import com.sms.nice.telephony.TelephonyHelper;

public class SimDetectorFactory implements SimDetector {

    @Override
    public SimInfo probe(Context context, boolean recheck) {
        String model = TelephonyHelper.getModel();
        // A null model becomes the empty string, which matches no substring and goes straight to
        // the general chain.
        if (model == null) {
            model = "";
        }
        model = model.toLowerCase();

        SimInfo info = null;
        // Matching uses contains on the lowercased model, so "X-N880G" becomes "x-n880g" and
        // selects this branch.
        if (model.contains("n855d") || model.contains("v788d") || model.contains("v889d")
                || model.contains("v955") || model.contains("n880g") || model.contains("n880f")
                || model.contains("v889f")) {
            info = new MSimModeIdDetector().probe(context, recheck);
            // For these models, the ModeId, single-SIM and SubId detectors are tried in that
            // order.
            if (info == null) {
                info = new SingleSimDetector().probe(context, recheck);
            }
            if (info == null) {
                info = new MSimSubIdDetector().probe(context, recheck);
            }
        }

        // Also reached when the branch above found nothing. Those three detectors are then probed
        // again, later in the general chain.
        if (info == null) {
            if (model.contains("u793") || model.contains("u808")) {
                info = new TelephonyManagerSimInfo().probe(context, recheck);
            }

            if (info == null) {
                if (model.contains("v956") || model.contains("n980")) {
                    info = new MSimSubIdDetector().probe(context, recheck);
                }

                if (info == null) {
                    if (model.contains("v970") || model.contains("v889s") || model.contains("v889m")
                            || model.contains("v987") || model.contains("n983")
                            || model.contains("v967s") || model.contains("n986")) {
                        info = new GeminiDetector().probe(context, recheck);
                    }

                    // The general fallback chain runs in this fixed order for every device still
                    // without a result.
                    if (info == null) {
                        info = new ExtendedSimSupport().probe(context, recheck);
                    }

                    if (info == null) {
                        info = new MSimModeIdDetector().probe(context, recheck);
                    }

                    if (info == null) {
                        info = new SingleSimDetector().probe(context, recheck);
                    }

                    if (info == null) {
                        info = new MSimSubIdDetector().probe(context, recheck);
                    }

                    if (info == null) {
                        info = new TelephonyManagerSimInfo().probe(context, recheck);
                    }

                    if (info == null) {
                        info = new MSimItelDetector().probe(context, recheck);
                    }

                }
            }
        }
        // Null if every detector rejected the device.
        return info;
    }

}
