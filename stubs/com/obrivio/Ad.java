/*
 * Stand-in for the obrivio ad SDK's Ad (the SDK is not served by any registry): one native ad
 * as the app shows it. com.obrivio.impl.model.NativeAdItem is the SDK's own kind.
 */
package com.obrivio;

public interface Ad {
    String getName();

    String getDescription();

    String getIcon();

    String getPackageName();
}
