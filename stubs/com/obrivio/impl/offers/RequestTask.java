/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): a realtime offer request
 * to the ad server. The ad server is not rebuilt: the request answers, on the main thread, with
 * an empty body.
 */
package com.obrivio.impl.offers;

import com.obrivio.impl.core.AsyncTaskBase;

public class RequestTask extends AsyncTaskBase {
    private final RequestUrlBuilder request;
    private final ResponseCallback callback;
    public int resultCode;

    public RequestTask(RequestUrlBuilder request, ResponseCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute() {
        final int code = resultCode;
        postResult(new Runnable() {
            @Override
            public void run() {
                callback.onResult("", code);
            }
        });
    }
}
