/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): one native ad built
 * from an offer.
 */
package com.obrivio.impl.model;

import com.obrivio.Ad;

public class NativeAdItem implements Ad {
    public String name;
    public String description;
    public String icon;
    public String packageName;
    public String campId;
    public String offerId;
    public String url;
    public String impressionUrl;
    public String clickTrackingUrl;
    public String sourceTag;
    public String sourceId;
    public String extra;
    public long cacheTime;
    public int clickRoute;

    public NativeAdItem(OfferResponse.OfferItem offer) {
        name = offer.name;
        description = offer.description;
        icon = offer.icon;
        offerId = offer.offerId;
        impressionUrl = offer.impressionUrl;
        clickTrackingUrl = offer.clickTrackingUrl;
        clickRoute = offer.clickRoute;
        extra = offer.extra;
        if (offer.target != null) {
            campId = offer.target.campId;
            packageName = offer.target.packageName;
            url = offer.target.url;
        }
    }

    public String getCampId() {
        return campId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }
}
