/*
 * Adapts devices with a MultiSimTelephonyManager whose getDefault(int) gives one TelephonyManager
 * per slot. The constructor probes those two managers once and sets flags that shape later
 * lookups. If the managers are missing or identical, subscriber ids are read through
 * getSubscriberIdDs(slot) instead of the plain getter. Phone and SMS binders come from per-slot
 * service names. Sending uses SmsManager.getSmsManagerForSubscriber(long).
 */
package com.sms.nice.sim;

import android.content.Context;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ProviderUtils;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;
import com.sms.nice.dualsim.log.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 基于 MultiSimTelephonyManager 的多卡适配
 */
public class MultiSimSupport extends BaseSimDetector {
    /**
     * The first getTelephonyManager call here fills the two-entry cache. One shared instance for
     * both slots means the plain getter cannot tell the cards apart, so the Ds variant is used.
     */
    public MultiSimSupport() {
        if (getTelephonyManager(0) == null || getTelephonyManager(1) == null || getTelephonyManager(0) == getTelephonyManager(1)) {
            useSubscriberIdDs = true;
        }
        if (getSimIdEnum(0) != null && getSimIdEnum(1) != null) {
            hasSimIdEnum = true;
        }

    }

    @Override
    protected Object getSimManager(int subId) {
        return getPhone(subId);
    }

    @Override
    protected Object getPhoneService(int subid) {
        return getTelephonyManager(subid);
    }

    private boolean useSubscriberIdDs = false;

    private boolean hasSimIdEnum = false;

    @Override
    protected Object getIccSmsService(int subid) {
        return getIsms(subid);
    }

    /**
     * Zero or negative slots map to SimId.SIM1 and any other slot to SIM2. A missing class or
     * field is logged and gives null.
     */
    private Enum getSimIdEnum(int slotId) {
        try {
            if (slotId <= 0) {
                return (Enum) ReflectionUtils.getStaticField("com.android.internal.telephony.PhoneConstants$SimId", "SIM1");
            } else {
                return (Enum) ReflectionUtils.getStaticField("com.android.internal.telephony.PhoneConstants$SimId", "SIM2");
            }
        } catch (Exception e) {
            Logger.logInfo(tag, e.getMessage());
            return null;
        }
    }

    /**
     * With the Ds flag set, the slot's manager is only the call target for
     * getSubscriberIdDs(subId); otherwise that slot's own getSubscriberId is read. Reflective
     * failures are logged and return null.
     */
    @Override
    public String getSubscriberId(final int subId, Context context) {
        TelephonyManager tm;
        try {
            tm = getTelephonyManager(subId);
            if (useSubscriberIdDs)
                return (String) ReflectionUtils.invokeWithArgs(tm, "getSubscriberIdDs", new Object[]{subId});
        } catch (Exception e) {
            Logger.logInfo(tag, e.getMessage());
            return null;
        }
        return tm.getSubscriberId();
    }

    /**
     * Only id 1 selects phone2; every other id, including 2 and -1, selects phone.
     */
    protected ITelephony getPhone(int subId) {
        return subId == 1 ? ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone2"))
                : ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone"));
    }

    /**
     * Built once. The array is assigned before the reflective calls, so if one throws, the array
     * keeps whatever entries were filled and is never rebuilt.
     */
    private TelephonyManager[] telephonyManagers = null;

    protected TelephonyManager getTelephonyManager(int subId) {
        if (telephonyManagers == null) {
            try {
                telephonyManagers = new TelephonyManager[2];
                telephonyManagers[0] = (TelephonyManager) ReflectionUtils.invokeStaticWithArgs("android.telephony.MultiSimTelephonyManager",
                        "getDefault", new Object[]{0});
                telephonyManagers[1] = (TelephonyManager) ReflectionUtils.invokeStaticWithArgs("android.telephony.MultiSimTelephonyManager",
                        "getDefault", new Object[]{1});
                Object[] logArgs = {tag, "getMSimTelephonyManager", telephonyManagers[0], telephonyManagers[1]};
            } catch (Exception e) {
            }
        }
        // Ids at or beyond the array length give null; for example, subId 2 returns null.
        return telephonyManagers != null && telephonyManagers.length > subId ? telephonyManagers[subId] : null;
    }

    /**
     * Id 0 uses isms and every other id the service named ism2. Failures are swallowed and give
     * null.
     */
    protected ISms getIsms(int subId) {
        ISms smsService = null;
        try {
            smsService = subId == 0 ? ISms.Stub.asInterface(ServiceManagerProxy.getService("isms"))
                    : ISms.Stub.asInterface(ServiceManagerProxy.getService("ism2"));
        } catch (Exception e) {

        }
        return smsService;
    }

    @Override
    protected void initConfig() {

        msgExtraField = "sim_id";
        mmsExtraField = "sim_id";
        callLogExtraField = "sim_id";
        msgNetwork1 = "0";
        mmsNetwork1 = "0";
        callNetwork1 = "0";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork2 = "1";
        if (ProviderUtils.hasColumn(TelephonyHelper.appContext, Uri.parse("content://sms"), "sim_id") != 0)
            mmsExtraField = msgExtraField = "sim_slot";
    }

    /**
     * Reports every slot as usable without any check.
     */
    @Override
    public boolean isSimSlotUsable(int subId) {
        return true;
    }

    /**
     * Gets a per-subscription manager from getSmsManagerForSubscriber, widening the int id to
     * long. If that method is absent or any step throws, -1 is returned without logging.
     */
    @Override
    public int sendMultipartMessage(int subId, String destinationAddress, String scAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        try {
            Class<?> receiverCls = Class.forName("android.telephony.SmsManager");

            Method getDefaultMethod = receiverCls.getMethod("getSmsManagerForSubscriber", long.class);
            Object sm = getDefaultMethod.invoke(null, (long) subId);

            Method sendMethod = receiverCls.getMethod("sendMultipartTextMessage", String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class);
            sendMethod.invoke(sm, destinationAddress, scAddress, parts, sentIntents, deliveryIntents);

        } catch (Exception ex) {
            return -1;
        }
        return 0;
    }

    @Override
    public String getSimIdColumn() {
        return "sim_id";
    }

    @Override
    public int getSimSlotOfMessage(SmsMessage message) {

        return 0;
    }

    @Override
    public String getSubIdColumn() {
        return null;
    }

    /**
     * Maps 0 to 1 and 1 to 2, and returns other ids unchanged.
     */
    @Override
    public int toSimIndex(Context context, int subId) {
        if (subId == 0) {
            return 1;
        } else if (subId == 1) {
            return 2;
        } else {
            return subId;
        }
    }
}
