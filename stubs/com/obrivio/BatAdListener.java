/*
 * Stand-in for the obrivio ad SDK's BatAdListener (the SDK is not served by any registry): what
 * com.obrivio.impl.NativeAdLoader reports a load and an impression to.
 */
package com.obrivio;

import java.util.List;

public interface BatAdListener {
    void onAdShow();

    void onAdError(AdError error);

    void onAdSuccess(List<Ad> ads);
}
