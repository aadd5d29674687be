/*
 * Receives the ad row's close and click events from the conversation list adapter.
 */
package com.sms.nice.util;

public interface AdActionListener {
    void onAdRowClosed();
    void onAdRowClicked();
}
