/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): the settings of one
 * realtime offer request.
 */
package com.obrivio.impl.offers;

import android.content.Context;

import com.obrivio.impl.core.AdPlacement;
import com.obrivio.impl.core.RequestType;

public class RequestUrlBuilder {
    public final RequestType type;
    public final Context context;
    public AdPlacement style;
    public String placementId;

    public RequestUrlBuilder(RequestType type, Context context) {
        this.type = type;
        this.context = context;
    }
}
