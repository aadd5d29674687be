/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): the offer request to
 * the ad server. The ad server is not rebuilt: the request answers, on the main thread as the
 * SDK's tasks do, with no offers.
 */
package com.obrivio.impl.offers;

import com.obrivio.impl.core.AsyncTaskBase;
import com.obrivio.impl.model.OfferResponse;

public class OffersTask extends AsyncTaskBase {
    private final OffersCallback callback;

    public OffersTask(OffersCallback callback, ResponseCallback responseCallback) {
        this.callback = callback;
    }

    @Override
    public void execute() {
        final OfferResponse noOffers = new OfferResponse("", System.currentTimeMillis());
        postResult(new Runnable() {
            @Override
            public void run() {
                callback.onOffersLoaded(noOffers);
            }
        });
    }

    public interface OffersCallback {
        void onOffersLoaded(OfferResponse rsp);
    }
}
