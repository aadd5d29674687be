/*
 * Adapts IAdSdkListener to the static AdSdkFacade. Load, init and clean calls pass straight
 * through, while load status, version and name come back as fixed values with no facade call.
 */
package com.obrivio.impl;

import android.content.Context;

import com.obrivio.BatAdConfig;
import com.obrivio.IAdSdkListener;

/**
 * IAdSdkListener that delegates to AdSdkFacade.
 * */
public class AdSdkListenerImpl implements IAdSdkListener {

	public AdSdkListenerImpl(Context ctx) {
	}

	@Override
	public void load(Object ad) {
	    com.obrivio.impl.sdk.AdSdkFacade.load(ad);
	}

	@Override
	public boolean isAdLoaded() {
		return false;
	}

	@Override
	public void init(Context ctx, String appKey) {
		// Passes a null config, so both init overloads reach the same facade call.
		init(ctx, appKey, null);
	}

	@Override
	public void init(Context ctx, String appKey, BatAdConfig config) {
	    com.obrivio.impl.sdk.AdSdkFacade.init(ctx, appKey, config);
	}

	@Override
	public int getSDKVersion() {
		return 208;
	}

	@Override
	public String getSDKName() {
		return "obrivio";
	}

	@Override
	public void onClean(Context context) {
	    com.obrivio.impl.sdk.AdSdkFacade.clean(context);
	}
}
