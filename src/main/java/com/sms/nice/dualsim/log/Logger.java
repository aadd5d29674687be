/*
 * Builds a timestamp format and an external-storage log directory path at class load; both log
 * methods have empty bodies and write nothing.
 */
package com.sms.nice.dualsim.log;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;

public class Logger {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final String logDir = Environment.getExternalStorageDirectory() + File.separator + "log";

    public static void logInfo(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }
}
