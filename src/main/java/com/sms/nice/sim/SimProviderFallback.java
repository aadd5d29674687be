package com.sms.nice.sim;

import android.content.Context;

/**
 * Chain of two detectors:
 * 1) Changhong-specific probe
 * 2) SerialMSim provider (call log values from the SIM serial numbers)
 */
public class SimProviderFallback implements SimDetector {

    @Override
    public SimInfo probe(Context ctx, boolean ifForce) {
        // The first non-null result wins, so a device both detectors accept gets the Changhong
        // settings. Returns null when neither accepts.
        SimInfo result;

        // Try Changhong-specific provider first
        result = new ChanghongSimProvider().probe(ctx, ifForce);
        if (result != null) {
            return result;
        }

        // Then try the serial based MSim provider
        result = new SerialMSimSimProvider().probe(ctx, ifForce);
        if (result != null) {
            return result;
        }

        return null;
    }
}
