/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): told the body of a
 * realtime offer request.
 */
package com.obrivio.impl.offers;

public interface ResponseCallback {
    void onResult(String body, int resultCode);
}
