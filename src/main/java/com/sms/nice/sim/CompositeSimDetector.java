package com.sms.nice.sim;

import android.content.Context;

/**
 * Tries BaiduSimDetector first and uses MSimSimInfo only when that returns null.
 */
public class CompositeSimDetector implements SimDetector {
    @Override
    public SimInfo probe(Context ctx, boolean fresh) {
        SimInfo simInfo = new BaiduSimDetector().probe(ctx, fresh);
        return simInfo == null?new MSimSimInfo().probe(ctx, fresh):simInfo;
    }
}
