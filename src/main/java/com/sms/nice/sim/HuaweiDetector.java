package com.sms.nice.sim;

import android.content.Context;

/**
 * Detector chain for huawei: multi-SIM "phone_msim" devices first (subscription id, then the
 * MSim managers), then the per-slot TelephonyManager ones.
 */
public class HuaweiDetector implements SimDetector {
    @Override
    public SimInfo probe(Context context, boolean force) {
        // Candidates are tried in order and the first non-null wins. TelephonyManagerSimInfo comes
        // last as the fallback.
        SimInfo info = new MSimSubIdDetector().probe(context, force);
        if (info == null) {
            info = new MSimSupport().probe(context, force);
        }
        if (info == null) {
            info = new SubscriptionSimSupport().probe(context, force);
        }
        if (info == null) {
            info = new TelephonyManagerSimInfo().probe(context, force);
        }
        return info;
    }
}
