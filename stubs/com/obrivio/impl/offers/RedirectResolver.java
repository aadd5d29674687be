/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): follows an offer's
 * redirects to its final url. The ad server is not rebuilt, so the url is kept as given; a
 * resolved target is cached per campaign.
 */
package com.obrivio.impl.offers;

import android.content.Context;

import com.obrivio.impl.model.AdClickTarget;

import java.util.HashMap;
import java.util.Map;

public class RedirectResolver {
    private static final Map<String, AdClickTarget> resolved = new HashMap<String, AdClickTarget>();

    public static void resolveOffer(Context ctx, AdClickTarget target, RedirectCallback callback,
            boolean redirectCache) {
        target.resolvedAt = System.currentTimeMillis();
        synchronized (resolved) {
            resolved.put(target.campId, target);
        }
        if (callback != null) {
            callback.openClickTarget(target);
        }
    }

    public static AdClickTarget getCached(Context ctx, String campId, long cacheTime) {
        synchronized (resolved) {
            return resolved.get(campId);
        }
    }

    public interface RedirectCallback {
        void openClickTarget(AdClickTarget target);
    }
}
