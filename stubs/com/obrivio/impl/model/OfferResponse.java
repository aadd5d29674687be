/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): the ad server's answer
 * to an offer request. The server is not rebuilt; its answer holds no offers.
 */
package com.obrivio.impl.model;

import java.util.ArrayList;
import java.util.List;

public class OfferResponse {
    /** How long an answer may be served from the cache. */
    private static final long CACHE_MILLIS = 30 * 60 * 1000L;

    public int statusCode = 200;
    public List<OfferItem> offers = new ArrayList<OfferItem>();
    public OfferMeta meta;
    public final String body;
    public final long time;

    public OfferResponse(String body, long time) {
        this.body = body;
        this.time = time;
    }

    /** True once the answer is too old to serve (the SDK's name for stale): the loader asks again then. */
    public boolean isValid() {
        return System.currentTimeMillis() - time > CACHE_MILLIS;
    }

    public static class OfferMeta {
        public String baseUrl;
    }

    public static class OfferItem {
        public int type;
        public long timeout;
        public String extra;
        public String name;
        public String description;
        public String icon;
        public String offerId;
        public String impressionUrl;
        public String clickTrackingUrl;
        public int clickRoute;
        public OfferTarget target;
    }

    public static class OfferTarget {
        public String campId;
        public String packageName;
        public String url;
    }
}
