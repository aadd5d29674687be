/*
 * Stand-in for the obrivio ad SDK's BatAdBuild (the SDK is not served by any registry): one ad
 * request as ObrivioLib.load takes it, made with BatAdBuild.Builder.
 */
package com.obrivio;

import android.content.Context;

public class BatAdBuild {
    public Context mContext;
    public String mAppKey;
    public String mPlacementId;
    public int mAdsNum;
    public String mChannel;
    public String mCreatives;
    public Integer mDownloadType;
    public int mType;
    public ClickUrlListener mClickUrl;
    public IAdListener mListener;

    public Context getContext() {
        return mContext;
    }

    /** Told when a clicked offer's url starts and ends resolving. */
    public interface ClickUrlListener {
        void onAnalysisStart();

        void onAnalysisFinish();
    }

    public static class Builder {
        private final BatAdBuild build = new BatAdBuild();

        public Builder(Context ctx, String appKey, int type, IAdListener listener) {
            build.mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            build.mAppKey = appKey;
            build.mType = type;
            build.mListener = listener;
        }

        public BatAdBuild build() {
            return build;
        }
    }
}
