/*
 * Stand-in for Facebook's Audience Network NativeAd (an ad service; not rebuilt): the service is
 * not here, so loadAd reports no fill to the listener and the ad stays empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports no fill at once; Audience Network would request an ad.
     */
    public void loadAd() {
        Log.d("facebook.ads", "loadAd " + placementId + ": no fill");
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
