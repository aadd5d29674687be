package com.sms.nice.sim;

import android.content.Context;

/**
 * Prioritized chain of SIM detector strategies.
 * Returns the first non-null SimInfo from the detectors; the last resort is GeminiSimInfo.
 */
public class SimProviderChain implements SimDetector {

    @Override
    public SimInfo probe(Context ctx, boolean ifForce) {
        // A new detector instance is made for each probe, so nothing cached carries over between
        // calls. Because the first non-null result wins, this order decides which detector handles
        // a device that several would accept.
        SimInfo result;

        // Try the MSim implementation first
        result = new MSimSimProvider().probe(ctx, ifForce);

        // Fall back to the next detectors while nothing was found
        if (result == null) {
            result = new Xt532SimDetector().probe(ctx, ifForce);
        }

        if (result == null) {
            result = new SlotArraySimProvider().probe(ctx, ifForce);
        }

        if (result == null) {
            result = new TelephonyManagerSimInfo().probe(ctx, ifForce);
        }

        // Last-resort Gemini probe
        if (result == null) {
            result = new GeminiSimInfo().probe(ctx, ifForce);
        }

        return result;
    }
}
