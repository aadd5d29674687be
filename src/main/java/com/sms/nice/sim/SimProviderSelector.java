package com.sms.nice.sim;

import android.content.Context;

import com.sms.nice.telephony.TelephonyHelper;

/**
 * Chooses a SIM detector from the lowercased device model name.
 */
public class SimProviderSelector implements SimDetector {
    @Override
    public SimInfo probe(Context context, boolean paramBoolean) {
        SimInfo simDetector;
        try {
            String str = TelephonyHelper.getModel();
            str = str.toLowerCase();
            SimInfo localDetector;
            if (str.indexOf("s6802") > -1) {
                localDetector = new ReflectiveSimSender().probe(context,paramBoolean);
            }
            else if (str.indexOf("gt-n7102") > -1 || str.indexOf("sch-i829") > -1 || str.indexOf("sch-iI959") > -1 || str.indexOf("gt-i9502") > -1 || str.indexOf("sch-n719") > -1 || str.indexOf("gt-n7102") > -1) {
                localDetector = new MultipartFallbackSender().probe(context,paramBoolean);
            }
            else if (str.indexOf("sm-n9002") > -1) {
                localDetector = new SimSlotSmsSender().probe(context,paramBoolean);
            }
            else if (!str.equals("gt-s6352") && str.indexOf("gt-s6102") <= -1 && (str.indexOf("s5282") > -1 ||str.indexOf("i9152") > -1)) {
                // SimIdProvider is probed here, but its result is dropped, so the generic chain
                // below makes the choice.
                new SimIdProvider().probe(context,paramBoolean);
                localDetector = null;
            }
            else if (str.indexOf("n920") > -1 || str.indexOf("sm-j5") > -1) {
                localDetector = new SamsungSimSmsSender().probe(context,paramBoolean);
            }
            else if (str.indexOf("i9082") > -1) {
                localDetector = new MultiSimSmsSender().probe(context,paramBoolean);
            }
            else if ((str.indexOf("s7562") > -1) || (str.indexOf("s7572") > -1) || (str.indexOf("i8262d") > -1) || (str.indexOf("i9192") > -1) || (str.indexOf("i8552") > -1))
            {
                // the result of this check is not used
                if (str.indexOf("i9192") > -1 && !TelephonyHelper.isKitKatOrLater()) {
                }

                // Tries SimIdProvider, then MSimSource, then MSimSupport.
                localDetector = new SimIdProvider().probe(context,paramBoolean);
                if (localDetector == null) {
                    localDetector = new MSimSource().probe(context,paramBoolean);
                }

                if (localDetector == null) {
                    localDetector = new MSimSupport().probe(context,paramBoolean);
                }
            }
            else if (str.indexOf("g7106") >= 0) {
                localDetector = new SimIdProvider().probe(context,paramBoolean);
            }
            else {
                // The default branch runs the fallback chain here with SystemServiceSimSource as
                // the first candidate. The second pass below then returns that non-null result
                // unchanged.
                localDetector = probeWithFallbacks(context, paramBoolean, new SystemServiceSimSource().probe(context,paramBoolean));
            }
            simDetector = probeWithFallbacks(context, paramBoolean, localDetector);
        }
        catch (Exception localException) {
            localException.printStackTrace();
            simDetector = null;
        }
        return simDetector;
    }

    // tries the generic providers in turn until one is available
    private SimInfo probeWithFallbacks(Context context, boolean paramBoolean, SimInfo detector) {
        SimInfo simDetector;
        if (detector == null) {
            simDetector = new MultiSimProvider().probe(context,paramBoolean);
        } else {
            simDetector = detector;
        }

        if (simDetector == null) {
            simDetector = new SimIdProvider().probe(context,paramBoolean);
        }

        if (simDetector == null) {
            simDetector = new MSimSource().probe(context,paramBoolean);
        }

        if (simDetector == null) {
            simDetector = new MSimSupport().probe(context,paramBoolean);
        }

        if (simDetector == null) {
            simDetector = new SystemServiceSimSource().probe(context,paramBoolean);
        }

        return simDetector == null ? new DefaultSimSender().probe(context,paramBoolean) : simDetector;
    }

}
