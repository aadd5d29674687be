/*
 * Stand-in for the obrivio ad SDK's IAdSdkListener (the SDK is not served by any registry): the
 * SDK's entry points, implemented by com.obrivio.impl.AdSdkListenerImpl. It holds exactly the
 * methods that class overrides.
 */
package com.obrivio;

import android.content.Context;

public interface IAdSdkListener {
    void load(Object ad);

    boolean isAdLoaded();

    void init(Context ctx, String appKey);

    void init(Context ctx, String appKey, BatAdConfig config);

    int getSDKVersion();

    String getSDKName();

    void onClean(Context context);
}
