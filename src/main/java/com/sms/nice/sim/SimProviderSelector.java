/*
 * Chooses a SimInfo implementation by matching substrings of the lowercased device model, trying
 * the model's preferred detector first and then a fixed chain of generic ones. Each candidate's
 * probe returns either a usable detector or null, and probeWithFallbacks walks the chain until one
 * is non-null. Any exception during selection makes the result null.
 */
package com.sms.nice.sim;

import android.content.Context;

import com.sms.nice.telephony.TelephonyHelper;

public class SimProviderSelector implements SimDetector {
    @Override
    public SimInfo probe(Context context, boolean force) {
        SimInfo simDetector;
        try {
            String model = TelephonyHelper.getModel();
            model = model.toLowerCase();
            SimInfo candidate;
            // Branches are checked in order, and the first matching substring wins.
            if (model.indexOf("s6802") > -1) {
                candidate = new ReflectiveSimSender().probe(context,force);
            }
            else if (model.indexOf("gt-n7102") > -1 || model.indexOf("sch-i829") > -1 || model.indexOf("sch-iI959") > -1 || model.indexOf("gt-i9502") > -1 || model.indexOf("sch-n719") > -1 || model.indexOf("gt-n7102") > -1) {
                candidate = new MultipartFallbackSender().probe(context,force);
            }
            else if (model.indexOf("sm-n9002") > -1) {
                candidate = new SimSlotSmsSender().probe(context,force);
            }
            else if (!model.equals("gt-s6352") && model.indexOf("gt-s6102") <= -1 && (model.indexOf("s5282") > -1 ||model.indexOf("i9152") > -1)) {
                // gt-s6352 and gt-s6102 are excluded before s5282 or i9152 is matched. The
                // SimIdProvider probe result is dropped, so the fallback chain below starts again
                // from MultiSimProvider.
                new SimIdProvider().probe(context,force);
                candidate = null;
            }
            else if (model.indexOf("n920") > -1 || model.indexOf("sm-j5") > -1) {
                candidate = new SamsungSimSmsSender().probe(context,force);
            }
            else if (model.indexOf("i9082") > -1) {
                candidate = new MultiSimSmsSender().probe(context,force);
            }
            else if ((model.indexOf("s7562") > -1) || (model.indexOf("s7572") > -1) || (model.indexOf("i8262d") > -1) || (model.indexOf("i9192") > -1) || (model.indexOf("i8552") > -1))
            {
                // the result of this check is not used
                if (model.indexOf("i9192") > -1 && !TelephonyHelper.isKitKatOrLater()) {
                }

                // These models try SimIdProvider, then MSimSource, then MSimSupport before the
                // general chain.
                candidate = new SimIdProvider().probe(context,force);
                if (candidate == null) {
                    candidate = new MSimSource().probe(context,force);
                }

                if (candidate == null) {
                    candidate = new MSimSupport().probe(context,force);
                }
            }
            else if (model.indexOf("g7106") >= 0) {
                candidate = new SimIdProvider().probe(context,force);
            }
            else {
                // Unmatched models seed the chain with the SystemServiceSimSource result, and the
                // outer call below returns that result unchanged when it is non-null.
                candidate = probeWithFallbacks(context, force, new SystemServiceSimSource().probe(context,force));
            }
            simDetector = probeWithFallbacks(context, force, candidate);
        }
        catch (Exception e) {
            e.printStackTrace();
            simDetector = null;
        }
        return simDetector;
    }

    // tries the generic providers in turn until one is available
    private SimInfo probeWithFallbacks(Context context, boolean force, SimInfo detector) {
        SimInfo simDetector;
        // Order: the given detector, then MultiSimProvider, SimIdProvider, MSimSource,
        // MSimSupport, SystemServiceSimSource and finally DefaultSimSender. Each is constructed
        // fresh and probed only when everything before it gave null.
        if (detector == null) {
            simDetector = new MultiSimProvider().probe(context,force);
        } else {
            simDetector = detector;
        }

        if (simDetector == null) {
            simDetector = new SimIdProvider().probe(context,force);
        }

        if (simDetector == null) {
            simDetector = new MSimSource().probe(context,force);
        }

        if (simDetector == null) {
            simDetector = new MSimSupport().probe(context,force);
        }

        if (simDetector == null) {
            simDetector = new SystemServiceSimSource().probe(context,force);
        }

        return simDetector == null ? new DefaultSimSender().probe(context,force) : simDetector;
    }

}
