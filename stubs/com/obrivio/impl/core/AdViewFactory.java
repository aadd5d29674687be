/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): builds the SDK's ads
 * from offers and the urls of its reports, and opens a clicked offer.
 */
package com.obrivio.impl.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.obrivio.Ad;
import com.obrivio.impl.model.AdClickTarget;
import com.obrivio.impl.model.NativeAdItem;
import com.obrivio.impl.model.OfferResponse;

import java.util.ArrayList;
import java.util.List;

public class AdViewFactory {

    public static List<Ad> createAds(boolean fromCache, Context ctx, List<OfferResponse.OfferItem> offers, int adsNum,
            String creatives, String placementId, OfferResponse.OfferMeta meta, String requestId) {
        List<Ad> ads = new ArrayList<Ad>();
        for (OfferResponse.OfferItem offer : offers) {
            if (ads.size() >= adsNum) {
                break;
            }
            if (offer.target != null && !AdClickStore.clickedCampaigns.containsKey(offer.target.campId)) {
                ads.add(new NativeAdItem(offer));
            }
        }
        return ads;
    }

    public static Uri buildTrackingUrl(Context ctx, String url, String sourceTag, String sourceId, String campId) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (!TextUtils.isEmpty(sourceTag)) {
            builder.appendQueryParameter("source_tag", sourceTag);
        }
        if (!TextUtils.isEmpty(sourceId)) {
            builder.appendQueryParameter("source_id", sourceId);
        }
        if (!TextUtils.isEmpty(campId)) {
            builder.appendQueryParameter("camp_id", campId);
        }
        return builder.build();
    }

    public static Uri.Builder buildRequestUrl(Context ctx, String baseUrl, String placementId, String requestId,
            String campIds) {
        return Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("placement_id", placementId)
                .appendQueryParameter("request_id", requestId)
                .appendQueryParameter("camp_ids", campIds);
    }

    public static boolean isActivityDeclared(Context ctx, Class<?> activity) {
        try {
            ctx.getPackageManager().getActivityInfo(new ComponentName(ctx, activity), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void trackClick(Context ctx, AdClickTarget target) {
        if (TextUtils.isEmpty(target.url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target.url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (RuntimeException ignored) {
            // nothing opens the url
        }
    }
}
