/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): where a clicked offer
 * leads, before and after its redirects resolve.
 */
package com.obrivio.impl.model;

public class AdClickTarget {
    public String campId;
    public String packageName;
    public String url;
    public long timeout;
    public String extra;
    public long cacheTime;
    public long resolvedAt;

    public AdClickTarget(String campId, String packageName, String url, long timeout, String extra) {
        this.campId = campId;
        this.packageName = packageName;
        this.url = url;
        this.timeout = timeout;
        this.extra = extra;
    }

    /** True once a resolved target is older than its cache time (the SDK's name for stale). */
    public boolean isValid() {
        return System.currentTimeMillis() - resolvedAt > cacheTime;
    }
}
