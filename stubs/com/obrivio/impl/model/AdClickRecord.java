/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): one recorded click on
 * an offer, as NativeAdLoader stores it.
 */
package com.obrivio.impl.model;

public class AdClickRecord {
    public final String campId;
    public final long time;
    public final String offerId;
    public final String packageName;
    public final String sourceTag;
    public final String url;
    public final long cacheTime;
    public final int clickRoute;
    public final String sourceId;
    public final String extra;

    public AdClickRecord(String campId, long time, String offerId, String packageName, String sourceTag, String url,
            long cacheTime, int clickRoute, String sourceId, String extra) {
        this.campId = campId;
        this.time = time;
        this.offerId = offerId;
        this.packageName = packageName;
        this.sourceTag = sourceTag;
        this.url = url;
        this.cacheTime = cacheTime;
        this.clickRoute = clickRoute;
        this.sourceId = sourceId;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return campId + "|" + time + "|" + offerId + "|" + packageName + "|" + sourceTag + "|" + url + "|"
                + cacheTime + "|" + clickRoute + "|" + sourceId + "|" + extra;
    }
}
