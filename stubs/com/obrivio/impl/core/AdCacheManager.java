/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): the SDK's offer cache.
 * The ad server is not rebuilt, so there are no cached creatives to load: it logs.
 */
package com.obrivio.impl.core;

import android.content.Context;

import com.obrivio.LogUtil;

public class AdCacheManager {
    private static AdCacheManager instance;

    private AdCacheManager(Context context) {
    }

    public static synchronized AdCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdCacheManager(context);
        }
        return instance;
    }

    public void load() {
        LogUtil.out(AdCacheManager.class.getName(), "no cached offers", 3);
    }
}
