/*
 * Stand-in for the obrivio ad SDK's ObriVioActivity (the SDK is not served by any registry): the
 * screen the SDK opens a clicked offer in. The app's manifest does not declare it, so the loader
 * takes its overlay path instead.
 */
package com.obrivio;

import android.app.Activity;

public class ObriVioActivity extends Activity {
}
