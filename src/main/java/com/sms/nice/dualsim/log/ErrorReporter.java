/*
 * Logging helpers that tag each entry with the caller's file name and record its method and line.
 * isLogEnabled returns false, so both log methods skip capture and log nothing. Caller details
 * pass through static fields shared by every call.
 */
package com.sms.nice.dualsim.log;

import android.util.Log;

public class ErrorReporter {
    static int lineNumber;
    static String methodName;
    static String fileName;

    public static void logError(Object message) {
        if (isLogEnabled()) {
            // Element 0 of this stack is logError itself, so saveCallerInfo reads element 1, its
            // caller.
            saveCallerInfo(new Throwable().getStackTrace());
            Log.e(fileName, buildLogMessage(message));
        }
    }

    private static void saveCallerInfo(StackTraceElement[] stackTrace) {
        fileName = stackTrace[1].getFileName();
        methodName = stackTrace[1].getMethodName();
        lineNumber = stackTrace[1].getLineNumber();
    }

    public static boolean isLogEnabled() {
        return false;
    }

    public static void logDebug(Object message) {
        if (isLogEnabled()) {
            saveCallerInfo(new Throwable().getStackTrace());
            Log.d(fileName, buildLogMessage(message));
        }
    }

    private static String buildLogMessage(Object message) {
        return new StringBuffer().append("[").append(methodName).append(":").append(lineNumber).append("]").append((String) null).toString();
    }
}
