/*
 * Stand-in for the obrivio ad SDK's BatNativeAd (the SDK is not served by any registry): the
 * settings of one native-ad placement and, once loaded, its ads. The ad calls go to the loader
 * (com.obrivio.impl.NativeAdLoader) that filled it.
 */
package com.obrivio;

import android.content.Context;
import android.view.View;

import java.util.List;

public class BatNativeAd {
    private final Context context;
    private final String placementId;
    private String appKey;
    private String channel;
    private int adsNum;
    private Integer downloadType;
    private String creatives;
    private INativeAdListener loader;

    public BatNativeAd(Context ctx, String placementId) {
        this.context = ctx;
        this.placementId = placementId;
    }

    /** Set by the SDK when this ad's loader has filled it. */
    public void setLoader(INativeAdListener loader) {
        this.loader = loader;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getAdsNum() {
        return adsNum;
    }

    public void setAdsNum(int adsNum) {
        this.adsNum = adsNum;
    }

    public Integer getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(Integer downloadType) {
        this.downloadType = downloadType;
    }

    public String getCreatives() {
        return creatives;
    }

    public void setCreatives(String creatives) {
        this.creatives = creatives;
    }

    public int getSDKVersion() {
        return 208;
    }

    public List<Ad> getAds() {
        return loader != null ? loader.getNativeAds() : null;
    }

    public void registerView(View view, Ad ad) {
        if (loader != null) {
            loader.reGisterView(view, ad);
        }
    }

    public void clean() {
        if (loader != null) {
            loader.onClean();
            loader = null;
        }
    }
}
