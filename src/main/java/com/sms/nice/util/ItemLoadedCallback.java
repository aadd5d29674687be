package com.sms.nice.util;

/**
 * Told when an item loaded in the background is ready; exception is set when it failed.
 */
public interface ItemLoadedCallback<T> {
    /**
     * exception is null when the load succeeded.
     */
    void onItemLoaded(T result, Throwable exception);
}
