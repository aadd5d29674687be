/*
 * Static helpers for phone state and device info. appContext must be assigned before any method
 * that uses it, otherwise those calls throw. getTelephony and getMsimInterfaceDescriptor go
 * through ServiceManagerProxy, and getSubIdByIccId reads the siminfo table through SafeResolver.
 */
package com.sms.nice.telephony;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;

public class TelephonyHelper {
    public static Context appContext = null;

    public static final void registerSimObserver(ContentObserver observer) {
        Uri simInfoUri = Uri.parse("content://telephony/siminfo");
        // Passing true also notifies the observer of changes to URIs below siminfo.
        appContext.getContentResolver().registerContentObserver(simInfoUri, true, observer);
    }

    public static ITelephony getTelephony() {
        try {
            IBinder iBinder = ServiceManagerProxy.getService("phone");
            // A missing service gives a null binder, and asInterface returns null for it.
            return ITelephony.Stub.asInterface(iBinder);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSubscriberId() {
        TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = manager.getSubscriberId();
        return subscriberId;
    }

    public static String getMsimInterfaceDescriptor() {
        try {
            // If no "phone_msim" service exists, getService returns null and the resulting
            // NullPointerException is caught, returning null.
            return ServiceManagerProxy.getService("phone_msim").getInterfaceDescriptor();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) return "UNKNOWN";
        return manufacturer;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
    }


    public static int getSubIdByIccId(String iccId) {
        int subId = -1;
        SafeResolver resolver = new SafeResolver(appContext);
        SafeCursor cursor = null;
        try {
            Uri simInfoUri = Uri.parse("content://telephony/siminfo");
            // Newest row first, so with several rows for one ICC ID the highest _id is taken.
            cursor = resolver.query(simInfoUri, new String[]{"_id", "slot"}, "icc_id = ?", new String[]{iccId}, "_id" + " desc");
            cursor.moveToFirst();
            // Column 0 is _id from the projection; a null cursor makes these calls throw, which is
            // caught and leaves -1.
            subId = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return subId;
    }


    public static int getDefaultSubId(int slot) {
        return 0;
    }

    public static boolean isKitKatOrLater() {
        // API level 19 is KitKat.
        return getSdkVersion() >= 19;
    }

    public static boolean isValidImei(String imei) {
        // Requires exactly 15 characters with a first character above '1', so "35..." passes while
        // strings starting with "0" or "1" fail.
        return !TextUtils.isEmpty(imei) && imei.length() == 15 && imei.charAt(0) > '1';
    }
}
