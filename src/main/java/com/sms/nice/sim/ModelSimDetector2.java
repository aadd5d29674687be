/*
 * Chooses a dual-SIM detector from substrings of the lowercased device model. If the model
 * contains none of nine listed substrings, detectors are tried in a fixed order until one returns
 * non-null, and "7019" models try DefaultSimInfo first. A second check for other substrings then
 * replaces that result, even with null, for the models it names.
 */
package com.sms.nice.sim;

import android.content.Context;

import com.sms.nice.telephony.TelephonyHelper;

public class ModelSimDetector2 implements SimDetector {
    @Override
    public SimInfo probe(Context ctx, boolean fresh) {
        String model = TelephonyHelper.getModel().toLowerCase();
        SimInfo simInfo = null;
        // indexOf(...) <= -1 means the substring is absent.
        if (model.indexOf("7260") <= -1 && model.indexOf("5910") <= -1 && model.indexOf("5832") <= -1 && model.indexOf("5830") <= -1 && model.indexOf("7230") <= -1 && model.indexOf("7266") <= -1 && model.indexOf("5855") <= -1 && model.indexOf("d539") <= -1 && model.indexOf("5870") <= -1) {
            if (model.indexOf("7019") > -1) {
                simInfo = (new DefaultSimInfo()).probe(ctx, fresh);
            }

            if (simInfo == null) {
                simInfo = (new CoolPadSimInfo()).probe(ctx, fresh);
            }

            if (simInfo == null) {
                simInfo = (new GeminiDetector()).probe(ctx, fresh);
            }

            if (simInfo == null) {
                simInfo = (new DefaultSimInfo()).probe(ctx, fresh);
            }

            if (simInfo == null) {
                simInfo = (new MSimFallbackSimInfo()).probe(ctx, fresh);
            }

            if (simInfo == null) {
                simInfo = (new GeminiSimInfo()).probe(ctx, fresh);
            }

            if (simInfo == null) {
                simInfo = (new TelephonyManagerSimInfo()).probe(ctx, fresh);
            }
        }

        // Runs whatever the first block found; for example, a model containing "8056" always ends
        // with the TelephonyManagerSimInfo result.
        if (model.indexOf("7728") > -1) {
            simInfo = (new GeminiSimInfo()).probe(ctx, fresh);
        } else if (model.indexOf("8056") > -1) {
            simInfo = (new TelephonyManagerSimInfo()).probe(ctx, fresh);
        } else if (model.indexOf("5216d") > -1) {
            simInfo = (new MSimFallbackSimInfo()).probe(ctx, fresh);
        } else if (model.indexOf("7290") <= -1 && model.indexOf("7295") <= -1) {
            if (model.indexOf("7296") > -1) {
                simInfo = (new GeminiSlotProvider()).probe(ctx, fresh);
            }
        } else {
            simInfo = (new GeminiDetector()).probe(ctx, fresh);
        }

        return simInfo;
    }

}
