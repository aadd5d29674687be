package com.sms.nice.sim;

import android.content.Context;

/**
 * Tries PrimarySimInfo first and uses MSimSimInfo only when that returns null.
 */
public class CompositeSimDetector implements SimDetector {
    @Override
    public SimInfo detectSimInfo(Context ctx, boolean fresh) {
        SimInfo simInfo = new PrimarySimInfo().detectSimInfo(ctx, fresh);
        return simInfo == null?new MSimSimInfo().detectSimInfo(ctx, fresh):simInfo;
    }
}
