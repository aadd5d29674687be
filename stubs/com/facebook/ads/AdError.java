/*
 * Stand-in for Facebook's Audience Network AdError (an ad service; not rebuilt): why a load gave
 * no ad.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
