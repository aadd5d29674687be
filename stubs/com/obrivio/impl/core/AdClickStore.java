/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): the SDK's memory of
 * clicked offers, which NativeAdLoader fills and writes to its preference files.
 */
package com.obrivio.impl.core;

import android.content.Context;

import com.obrivio.impl.model.AdClickRecord;

import java.util.HashMap;
import java.util.Map;

public class AdClickStore {
    public static final Map<String, AdClickRecord> clickRecords = new HashMap<String, AdClickRecord>();
    public static final Map<String, String> clickedCampaigns = new HashMap<String, String>();
    private static AdClickStore instance;

    public Context context;

    private AdClickStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdClickStore getInstance(Context context) {
        if (instance == null) {
            instance = new AdClickStore(context);
        }
        return instance;
    }
}
