/*
 * Adapts devices that provide MSimTelephonyManager and MSimSmsManager singletons. Each is obtained
 * once through a static getDefault lookup and cached in a field. Per-slot queries then pass the
 * slot id as an argument to the manager's methods. getSimManager and getIsms return the phone_msim
 * binder for every slot. Sending goes through the standard SmsManager, using an overload with a
 * trailing String and a slot int.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.dualsim.log.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 通用多SIM卡支持类
 */
public class MSimSupport extends BaseSimDetector {
    /**
     * Lazy caches: a failed lookup leaves them null, so the next call tries again.
     */
    private Object smsManager = null;
    private Object telephonyManager = null;

    public MSimSupport() {
    }

    @Override
    protected Object getSimManager(int subid) {
        return getIsms(subid);
    }

    @Override
    public SimInfo probe(Context context, boolean force) {
        return super.probe(context, force);
    }

    /**
     * Returns an empty string, not null, when hasIccCard is false or any reflective call fails. A
     * present card can still give null if getSubscriberId returns it.
     */
    @Override
    public String getSubscriberId(int subid, Context context) {
        String line1 = "";
        try {
            Object tm = getPhoneService(subid);
            if ((Boolean) ReflectionUtils.invokeWithArgs(tm, "hasIccCard", new Object[]{subid})) {
                line1 = (String) ReflectionUtils.invokeWithArgs(tm, "getSubscriberId", new Object[]{subid});
            }
        } catch (Exception e) {
        }
        return line1;
    }


    /**
     * The slot id is ignored because all slots share the single phone_msim service; lookup errors
     * silently give null.
     */
    protected ITelephonyMSim getIsms(int subid) {
        ITelephonyMSim service = null;
        try {
            service = ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getService("phone_msim"));
        } catch (Exception e) {
        }
        return service;
    }

    /**
     * The manager is cached after the first successful lookup. The slot argument has no effect
     * here, because each method call selects the slot itself.
     */
    @Override
    protected Object getPhoneService(int subid) {
        if (telephonyManager == null)
            try {
                telephonyManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager", "getDefault", null, null);
            } catch (Exception e) {
                Logger.logInfo(tag, e.getMessage());
            }
        return telephonyManager;
    }


    /**
     * Reads the manager's getSimOperator(subid) result and falls back to the base implementation
     * on any exception.
     */
    @Override
    public String getSimOperatorName(int subid) {
        String carrier = null;
        Object tm = getPhoneService(subid);
        try {
            carrier = (String) ReflectionUtils.invokeWithArgs(tm, "getSimOperator", new Object[]{subid});
        } catch (Exception e) {
            carrier = super.getSimOperatorName(subid);
        }
        return carrier;
    }

    /**
     * Cached like getPhoneService; exceptions are swallowed and leave the cache null for a later
     * retry.
     */
    @Override
    protected Object getIccSmsService(int subid) {
        try {
            if (smsManager == null) {
                smsManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimSmsManager", "getDefault", null, null);
            }
        } catch (Exception e) {
        }
        return smsManager;
    }

    /**
     * All three record types use sim_id, with the 0-based values 0 and 1.
     */
    @Override
    protected void initConfig() {
        msgExtraField = "sim_id";
        callLogExtraField = "sim_id";
        mmsExtraField = "sim_id";
        msgNetwork1 = "0";
        mmsNetwork1 = "0";
        callNetwork1 = "0";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork2 = "1";
    }

    /**
     * Requires a non-null manager, a card reported by hasIccCard, and a getSimState result equal
     * to 5. Any reflective failure is logged and counts as unusable.
     */
    @Override
    public boolean isSimSlotUsable(int subid) {
        Object tm = getPhoneService(subid);
        if (tm != null)
            try {
                if ((Boolean) ReflectionUtils.invokeWithArgs(tm, "hasIccCard", new Object[]{subid})) {
                    return (Integer) ReflectionUtils.invokeWithArgs(tm, "getSimState", new Object[]{subid}) == 5;
                }
            } catch (Exception e) {
                Logger.logInfo(tag, e.getMessage());
            }
        return false;
    }

    /**
     * Looks up, on the runtime class of the default SmsManager, an overload that adds a String,
     * passed as null, and the int slot. Where no such overload exists, getMethod throws and the
     * method returns -1.
     */
    @Override
    public int sendMultipartMessage(int subId, String destinationAddress, String scAddress, ArrayList<?> parts, ArrayList<?> sentIntents, ArrayList<?> deliveryIntents) {
        try {

            SmsManager smsManager = SmsManager.getDefault();
            Class[] sendParameterTypes = {String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, String.class, int.class};
            Method sendMethod = smsManager.getClass().getMethod("sendMultipartTextMessage", sendParameterTypes);
            sendMethod.invoke(smsManager, destinationAddress, scAddress, parts, sentIntents, deliveryIntents, null, subId);
        } catch (Exception ex) {
            ex.printStackTrace();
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
