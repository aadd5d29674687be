/*
 * Stand-in for the obrivio ad SDK's BatAdConfig (the SDK is not served by any registry): the
 * optional settings given to the SDK's init. The app passes none.
 */
package com.obrivio;

public class BatAdConfig {
}
