/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): the kinds of offer
 * request.
 */
package com.obrivio.impl.core;

public enum RequestType {
    REALTIME
}
