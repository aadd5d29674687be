/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): the click listener the
 * SDK's NativeAdLoader sets on a registered ad view.
 */
package com.obrivio.impl;

import android.view.View;

import com.obrivio.Ad;

public class AdClickListener implements View.OnClickListener {
    private final NativeAdLoader loader;
    private final Ad ad;

    public AdClickListener(NativeAdLoader loader, Ad ad) {
        this.loader = loader;
        this.ad = ad;
    }

    @Override
    public void onClick(View v) {
        loader.adClicked(ad);
    }
}
