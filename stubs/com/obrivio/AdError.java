/*
 * Stand-in for the obrivio ad SDK's AdError (the SDK is not served by any registry): why a load
 * gave no ads.
 */
package com.obrivio;

public class AdError {
    public static final AdError NO_APPKEY = new AdError(1, "app key is required");
    public static final AdError NO_NETWORK = new AdError(2, "no network");
    public static final AdError ADDISPLAYSTYLE_REQUIRED = new AdError(3, "ad display style is required");
    public static final AdError NO_OFFERS = new AdError(4, "no offers");
    public static final AdError SERVER_ERROR = new AdError(5, "server error");
    public static final AdError ALL_ADS_COMSUMED = new AdError(6, "all ads consumed");

    private final int code;
    private final String msg;

    public AdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return code + ": " + msg;
    }
}
