/*
 * Stand-in for the obrivio ad SDK's BatAdType (the SDK is not served by any registry): the kinds
 * of ad a BatAdBuild asks for.
 */
package com.obrivio;

public enum BatAdType {
    NATIVE(1);

    private final int type;

    BatAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
