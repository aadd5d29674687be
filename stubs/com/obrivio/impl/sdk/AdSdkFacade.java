/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): what the SDK's
 * AdSdkListenerImpl hands init, load and clean to. load runs a native request through the SDK's
 * own NativeAdLoader and reports to the request's IAdListener.
 */
package com.obrivio.impl.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.obrivio.Ad;
import com.obrivio.AdError;
import com.obrivio.AdUtil;
import com.obrivio.BatAdBuild;
import com.obrivio.BatAdConfig;
import com.obrivio.BatAdListener;
import com.obrivio.BatAdType;
import com.obrivio.impl.NativeAdLoader;

import java.util.List;

public class AdSdkFacade {
    private static NativeAdLoader current;

    public static void init(Context ctx, String appKey, BatAdConfig config) {
        AdUtil.getSettingsSharedPreferences(ctx).edit().putString("obrivio_api_param_appkey", appKey).commit();
    }

    public static void load(Object ad) {
        if (!(ad instanceof BatAdBuild)) {
            return;
        }
        final BatAdBuild build = (BatAdBuild) ad;
        if (build.mType != BatAdType.NATIVE.getType()) {
            return;
        }
        if (!TextUtils.isEmpty(build.mAppKey)) {
            init(build.getContext(), build.mAppKey, null);
        }
        final NativeAdLoader loader = new NativeAdLoader(build.getContext());
        current = loader;
        loader.setBatAdListener(new BatAdListener() {
            @Override
            public void onAdShow() {
                if (build.mListener != null) {
                    build.mListener.onAdShowed();
                }
            }

            @Override
            public void onAdError(AdError error) {
                if (build.mListener != null) {
                    build.mListener.onAdError(error);
                }
            }

            @Override
            public void onAdSuccess(List<Ad> ads) {
                loader.nativeAd.setLoader(loader);
                if (build.mListener != null) {
                    build.mListener.onAdLoadFinish(loader.nativeAd);
                }
            }
        });
        loader.load(build);
    }

    public static void clean(Context context) {
        if (current != null) {
            current.onClean();
            current = null;
        }
    }
}
