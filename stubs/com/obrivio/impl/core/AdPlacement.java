/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): a display style a
 * realtime offer request names.
 */
package com.obrivio.impl.core;

public class AdPlacement {
}
