/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): the SDK's kinds of ad
 * with their request codes.
 */
package com.obrivio.impl.type;

public enum AdType {
    NATIVEAD(1);

    public final int value;

    AdType(int value) {
        this.value = value;
    }
}
