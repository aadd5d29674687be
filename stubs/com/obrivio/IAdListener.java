/*
 * Stand-in for the obrivio ad SDK's IAdListener (the SDK is not served by any registry): the
 * app's listener for one ObrivioLib.load. onAdLoadFinish gets the BatNativeAd that holds the ads.
 */
package com.obrivio;

public interface IAdListener {
    void onAdLoadFinish(Object ads);

    void onAdShowed();

    void onAdError(AdError error);

    void onAdClicked();

    void onAdClosed();
}
