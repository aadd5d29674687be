/*
 * Stand-in for Facebook's Audience Network AdListener (an ad service; not rebuilt).
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
