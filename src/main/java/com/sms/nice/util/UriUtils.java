package com.sms.nice.util;

import android.net.Uri;

public class UriUtils {
    /**
     * 判断两个Uri是否相同
     *
     * @param uri1 Uri 1
     * @param uri2 Uri 2
     * @return true：相同。false：不同
     */
    public static boolean equalUris(Uri uri1, Uri uri2) {
        // Two nulls count as equal; one null against a non-null never does.
        if (uri1 == null && uri2 == null) {
            return true;
        }
        return uri1 != null && uri2 != null && uri1.equals(uri2);
    }
}
