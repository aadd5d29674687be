package com.sms.nice.sim;

import android.content.Context;

/**
 * Detector chain for htc: its dual-SIM phones expose either a second "phone2"/"isms2" service
 * pair or the multi-SIM "phone_msim" service. Unmatched devices get TelephonyManagerSimInfo.
 */
public class HtcSimDetector implements SimDetector {
    @Override
    public SimInfo probe(Context context, boolean force) {
        // Candidates are tried in order and the first non-null wins. TelephonyManagerSimInfo comes
        // last as the fallback.
        SimInfo info = new GeminiSimInfo().probe(context, force);
        if (info == null) {
            info = new SlotArraySimProvider().probe(context, force);
        }
        if (info == null) {
            info = new MSimSupport().probe(context, force);
        }
        if (info == null) {
            info = new TelephonyManagerSimInfo().probe(context, force);
        }
        return info;
    }
}
