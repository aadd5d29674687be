package com.obrivio.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obrivio.AdError;
import com.obrivio.BatAdBuild;
import com.obrivio.BatAdType;
import com.obrivio.IAdListener;
import com.obrivio.ObrivioLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads a native ad through ObrivioLib and records every callback, so a test sees their order and
 * count.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    private final List<Object> told = new ArrayList<Object>();

    private void load(Context ctx) {
        ObrivioLib.load(new BatAdBuild.Builder(ctx, "test-app-key", BatAdType.NATIVE.getType(), new IAdListener() {
            public void onAdLoadFinish(Object ads) { told.add(ads); }
            public void onAdShowed() { told.add("showed"); }
            public void onAdError(AdError error) { told.add(error); }
            public void onAdClicked() { told.add("clicked"); }
            public void onAdClosed() { told.add("closed"); }
        }).build());
        // Callbacks posted to the main looper run here, before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adRequestEndsInTheLoadersNoFillPath() {
        load(RuntimeEnvironment.getApplication());
        // Exactly one callback, NO_OFFERS, and no load-finish or show.
        assertEquals(Collections.<Object>singletonList(AdError.NO_OFFERS), told);
    }

    @Test
    public void noNetworkIsReportedWithoutARequest() {
        Context ctx = RuntimeEnvironment.getApplication();
        // With no active network the only callback is NO_NETWORK.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        load(ctx);
        assertEquals(Collections.<Object>singletonList(AdError.NO_NETWORK), told);
    }
}
