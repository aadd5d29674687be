/*
 * Stand-in for the obrivio ad SDK's INativeAdListener (the SDK is not served by any registry):
 * the native-ad loader, implemented by com.obrivio.impl.NativeAdLoader. It holds exactly the
 * methods that class overrides from it.
 */
package com.obrivio;

import android.view.View;

import java.util.List;

public interface INativeAdListener {
    void initNativeAd();

    void load(BatAdBuild build);

    void reGisterView(View adview, Ad item);

    void setNativeAd();

    List<Ad> getNativeAds();

    void setBatAdListener(BatAdListener listener);

    void adClicked(Object clicked);

    void adImpressed(Object ad);

    int getSDKVersion();

    boolean isAdLoaded();

    void onClean();

    String getSDKName();
}
