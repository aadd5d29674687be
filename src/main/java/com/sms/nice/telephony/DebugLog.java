/*
 * Gates logcat output on whether the running app was built debuggable. Each level method calls
 * initFlags first, which reads FLAG_DEBUGGABLE from MmsApp's ApplicationInfo, then writes under
 * the tag "hj" only when that flag is set.
 */
package com.sms.nice.telephony;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.sms.nice.MmsApp;

public class DebugLog {

    /**
     * Set only after the flag has been read, so the check is retried on every call while
     * MmsApp.getInstance() is still null.
     */
    private static boolean initialized = false;

    /**
     * Stays false until initFlags succeeds, so nothing is logged before the app instance exists.
     */
    private static boolean debuggable = false;

    /**
     * initialize the flags
     */
    private static void initFlags(){
        if(!initialized && MmsApp.getInstance() != null){
            debuggable = (MmsApp.getInstance().getApplicationInfo().flags &
                    ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            initialized = true;
        }
    }

    /**
     * @see Log#w(String, String)
     */
    public static void warn(String text) {
        initFlags();
        if (debuggable) {
            Log.w("hj",text);
        }
    }

    /**
     * @see Log#d(String, String)
     */
    public static void debug(String text) {
        initFlags();
        if (debuggable) {
            Log.d("hj",text);
        }
    }


    /**
     * @see Log#v(String, String)
     */
    public static void verbose(String text) {
        initFlags();
        if (debuggable) {
            Log.v("hj",text);
        }
    }

    /**
     * @see Log#e(String, String)
     */
    public static void error(String text) {
        initFlags();
        if (debuggable) {
            Log.e("hj",text);
        }
    }

    /**
     * @see Log#i(String, String)
     */
    public static void info(String text) {
        initFlags();
        if (debuggable) {
            Log.i("hj",text);
        }
    }


}
