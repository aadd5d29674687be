/*
 * Stand-in for the obrivio ad SDK's ObrivioLib (the SDK is not served by any registry): the
 * app's entry point. load hands the request to the SDK's implementation half
 * (com.obrivio.impl.AdSdkListenerImpl, then NativeAdLoader), which reports to the request's
 * IAdListener. The ad server is not rebuilt: its offer request answers with no offers.
 */
package com.obrivio;

import com.obrivio.impl.AdSdkListenerImpl;

public class ObrivioLib {

    public static void load(BatAdBuild build) {
        IAdSdkListener sdk = new AdSdkListenerImpl(build.getContext());
        sdk.load(build);
    }
}
