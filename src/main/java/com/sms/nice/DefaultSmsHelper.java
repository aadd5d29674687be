package com.sms.nice;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.text.TextUtils;

/**
 * Whether this app is the device's default SMS app, and what the carrier's messaging
 * configuration allows (MMS, group MMS, delivery and read reports).
 */
public class DefaultSmsHelper {

    private static boolean mmsEnabled = true;
    private static boolean groupMmsEnabled = true;
    private static boolean mmsDeliveryReportsEnabled = true;
    private static boolean mmsReadReportsEnabled = true;
    private static boolean smsDeliveryReportsEnabled = true;

    public static boolean isDefaultSmsApp(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return TextUtils.equals(context.getPackageName(), Telephony.Sms.getDefaultSmsPackage(context));
    }

    /** From KitKat on only the default SMS app may write messages. */
    public static boolean canSendSms(Context context) {
        return isDefaultSmsApp(context);
    }

    /** Reads the carrier's messaging configuration again. */
    public static void refreshSettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Bundle config = null;
        try {
            config = SmsManager.getDefault().getCarrierConfigValues();
        } catch (RuntimeException e) {
            MmsLog.log("no carrier config: " + e);
        }
        if (config == null) {
            return;
        }
        mmsEnabled = config.getBoolean(SmsManager.MMS_CONFIG_MMS_ENABLED, true);
        groupMmsEnabled = config.getBoolean(SmsManager.MMS_CONFIG_GROUP_MMS_ENABLED, true);
        mmsDeliveryReportsEnabled = config.getBoolean(SmsManager.MMS_CONFIG_MMS_DELIVERY_REPORT_ENABLED, true);
        mmsReadReportsEnabled = config.getBoolean(SmsManager.MMS_CONFIG_MMS_READ_REPORT_ENABLED, true);
        smsDeliveryReportsEnabled = config.getBoolean(SmsManager.MMS_CONFIG_SMS_DELIVERY_REPORT_ENABLED, true);
    }

    public static boolean isMmsEnabled() {
        return mmsEnabled;
    }

    public static boolean isMmsSupported() {
        return mmsEnabled;
    }

    public static boolean isGroupMmsEnabled() {
        return groupMmsEnabled;
    }

    public static boolean isMmsDeliveryReportsEnabled() {
        return mmsDeliveryReportsEnabled;
    }

    public static boolean isMmsReadReportsEnabled() {
        return mmsReadReportsEnabled;
    }

    public static boolean isSmsDeliveryReportsEnabled() {
        return smsDeliveryReportsEnabled;
    }
}
