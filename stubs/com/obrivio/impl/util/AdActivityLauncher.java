/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): opens a clicked offer in
 * the SDK's ObriVioActivity.
 */
package com.obrivio.impl.util;

import android.content.Context;
import android.content.Intent;

import com.obrivio.Ad;
import com.obrivio.ObriVioActivity;

public class AdActivityLauncher {

    public static void launch(Context ctx, Ad offer) {
        Intent intent = new Intent(ctx, ObriVioActivity.class);
        intent.putExtra("package_name", offer.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
