/*
 * Stand-in for Facebook's Audience Network Ad (an ad service; not rebuilt): an ad a listener is
 * told about.
 */
package com.facebook.ads;

public interface Ad {
}
