package com.sms.nice.sim;

import android.content.Context;

import com.sms.nice.telephony.ProbeException;

/**
 * Finds the dual-SIM helper of this device: a detector returns itself (or the helper one of its
 * candidates found) when the device's telephony objects answer, else null.
 */
public interface SimDetector {
    /**
     * A null return lets a chain of detectors go on to its next candidate.
     */
    SimInfo probe(Context context, boolean force) throws ProbeException;
}
