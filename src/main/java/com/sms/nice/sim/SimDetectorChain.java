/*
 * Picks a SIM detector by probing candidate implementations in turn and returns the first non-null
 * SimInfo. It first runs branches chosen by substrings of the device model. If none of them
 * produces a result, it walks a general sequence of detectors, and each step runs only while the
 * result is still null. Each candidate is a new instance used just for its probe, and only the
 * SimInfo leaves this method. Every candidate receives the same context and forceFirstTime flag.
 */
package com.sms.nice.sim;

import android.content.Context;

import com.sms.nice.telephony.TelephonyHelper;

public class SimDetectorChain implements SimDetector
{
    public SimDetectorChain()
    {
    }

    @Override
    public SimInfo probe(Context context, boolean forceFirstTime)
    {
        SimInfo result = null;

        // A null model becomes "", so every contains check simply fails.
        String deviceModel = TelephonyHelper.getModel();
        if (deviceModel == null) deviceModel = "";

        // contains is case-sensitive, so only the exact lowercase substring matches.
        if (deviceModel.contains("s868t")) {
            SubscriptionSimDetector detector = new SubscriptionSimDetector();
            result = detector.probe(context, forceFirstTime);
        }

        // Each matching model branch reassigns result, so when a model matches several branches,
        // the last one's result wins, even a null.
        if (deviceModel.contains("s680")
                || deviceModel.contains("s850e")
                || deviceModel.contains("a600e")
                || deviceModel.contains("a765e")
                || deviceModel.contains("a820e")
                || deviceModel.contains("a580")
                || deviceModel.contains("s870e")
                || deviceModel.contains("a706")
                || deviceModel.contains("s686")
                || deviceModel.contains("a630e")
                ) {

            GeminiSimDetector detector = new GeminiSimDetector();
            result = detector.probe(context, forceFirstTime);
            // For example, a model containing "a706" tries GeminiSimDetector, then
            // MSimSimDetector; if both return null, the general sequence below tries them again.
            if (result == null) {
                MSimSimDetector msimdetector = new MSimSimDetector();
                result = msimdetector.probe(context, forceFirstTime);
            }
        }

        // indexOf > -1 is the same test as contains.
        if (deviceModel.indexOf("a780") > -1) {
            GeminiSimDetector detector = new GeminiSimDetector();
            result = detector.probe(context, forceFirstTime);
            if (result == null) {
                DualSimDetector dsdetector = new DualSimDetector();
                result = dsdetector.probe(context, forceFirstTime);
            }
        }

        // The general sequence runs whenever the model branches gave nothing, including when no
        // branch matched.
        if (result == null) {

            if (deviceModel.contains("a278t") ||
                deviceModel.contains("a390t")) {
                TelephonyManagerSimInfo detector = new TelephonyManagerSimInfo();
                result = detector.probe(context, forceFirstTime);
            }

            // MtkDetector is tried only on KitKat or later.
            if (result == null && TelephonyHelper.isKitKatOrLater()) {
                MtkDetector detector = new MtkDetector();
                result = detector.probe(context, forceFirstTime);
            }
            if (result == null) {
                GeminiDetector detector = new GeminiDetector();
                result = detector.probe(context, forceFirstTime);
            }
            if (result == null) {
                GeminiSimDetector detector = new GeminiSimDetector();
                result = detector.probe(context, forceFirstTime);
            }
            if (result == null) {
                MSimSimDetector detector = new MSimSimDetector();
                result = detector.probe(context, forceFirstTime);
            }
            if (result == null) {
                SubscriptionSimDetector detector = new SubscriptionSimDetector();
                result = detector.probe(context, forceFirstTime);
            }
            if (result == null) {
                DualSimDetector detector = new DualSimDetector();
                result = detector.probe(context, forceFirstTime);
            }
            // TelephonyManagerSimInfo is the last candidate; if it returns null, the chain returns
            // null.
            if (result == null) {
                TelephonyManagerSimInfo detector = new TelephonyManagerSimInfo();
                result = detector.probe(context, forceFirstTime);
            }
        }

        return result;
    }
}
