/*
 * Probes a content provider through SafeResolver and SafeCursor, and logs method signatures found
 * by reflection. Each query method builds its own resolver, checks for a null cursor, reads what
 * it needs and closes the cursor, so failures come back as -1, 0 or false rather than as
 * exceptions.
 */
package com.sms.nice.telephony;

import android.content.Context;
import android.net.Uri;

import com.sms.nice.dualsim.log.Logger;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ProviderUtils {
    /**
     * Returns 0 if the column holds value_a, 1 if it holds value_b (the last match wins),
     * -1 if neither is found or the lookup fails.
     */
    public static int hasEitherValue(Context context, Uri uri, String column, String value_a, String value_b) {
        int result = -1;
        SafeResolver resolver = new SafeResolver(context);
        // Queries every column and row; a null cursor or zero rows leaves result at -1.
        SafeCursor safeCursor = resolver.query(uri, null, null, null, null);
        if (safeCursor != null && safeCursor.getCount() > 0) {
            safeCursor.moveToFirst();
            int columnIndex = safeCursor.getColumnIndex(column);
            while (true) {
                try {
                    String value = safeCursor.getString(columnIndex);
                    // Both checks run on each row, so with value_a in row 1 and value_b in row 3
                    // the result is 1; if value_a equals value_b, 1 wins.
                    if (value_a.equals(value)) {
                        result = 0;
                    }
                    if (value_b.equals(value)) {
                        result = 1;
                    }
                    if (!safeCursor.moveToNext()) {
                        break;
                    }
                } catch (Exception e) {
                    // Any read failure abandons the scan and reports -1, even if a match was
                    // already seen.
                    safeCursor.close();
                    return -1;
                }
            }
            safeCursor.close();
        }
        return result;
    }

    public static void logMethods(Method[] methods) {
        for (Method method : methods) {
            // Each line reads like "public static int foo (java.lang.String int )", built from
            // modifiers, return type, name and formatParamTypes.
            Logger.logDebug("DetectorUtils", Modifier.toString(method.getModifiers()) + " " + method.getReturnType() + " " + method.getName() + formatParamTypes(method.getParameterTypes()));
        }
    }

    public static String formatParamTypes(Class[] parameterTypes) {
        StringBuilder builder = new StringBuilder();
        builder.append(" (");
        for (Class parameterType : parameterTypes) {
            // Each name is followed by a space, so (String, int) becomes " (java.lang.String int
            // )" and no parameters give " ()".
            builder.append(parameterType.getName() + " ");
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Returns 1 if the column exists, 0 if the query gave no cursor, -1 otherwise.
     */
    public static int hasColumn(Context context, Uri uri, String columnName) {
        int hasColumn = -1;
        // A null uri or column name returns -1 without querying.
        if (uri == null || columnName == null) {
            return hasColumn;
        }
        try {
            // The cursor is closed once the column has been checked.
            SafeCursor safeCursor = new SafeResolver(context).query(uri, null, null, null, null);
            if (safeCursor != null) {
                try {
                    if (safeCursor.getColumnIndex(columnName) >= 0) {
                        hasColumn = 1;
                    }
                } finally {
                    safeCursor.close();
                }
            } else {
                return 0;
            }
        } catch (Exception e) {
        }
        // An exception from the query or the column check is swallowed and leaves -1.
        return hasColumn;
    }

    public static boolean findMatchingValue(Context context, Uri uri, String column, String value, String numeric) {
        boolean isExist = false;
        SafeResolver resolver = new SafeResolver(context);
        // For column "c" this builds "c = ? or c = ? ", binding value to the first placeholder and
        // numeric to the second.
        String where = column + " = ? or " + column + " = ? ";
        SafeCursor cursor = resolver.query(uri, new String[]{column}, where, new String[]{value, numeric}, null);
        if (cursor != null) {
            // Any row matching either value makes the result true; a null cursor gives false.
            if (cursor.getCount() > 0) {
                isExist = true;
            }
            cursor.close();
        }
        return isExist;
    }
}
