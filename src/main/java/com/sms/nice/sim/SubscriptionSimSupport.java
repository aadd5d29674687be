/*
 * Adapts devices that expose MSimTelephonyManager, MSimSmsManager and a phone_msim binder. Each is
 * fetched once and cached in a field, and slot ids are passed as method arguments. probe adds a
 * check on top of the base detection: if the manager has no getSubscriberId taking the slot, the
 * device is rejected. The call-log tag column depends on whether the call log has a subscription
 * column. Sending uses the hidden SmsManager.getDefault(int).
 */
package com.sms.nice.sim;

import android.content.Context;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ProviderUtils;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SubscriptionSimSupport extends BaseSimDetector {
    /**
     * Lazy caches: a failed lookup leaves them null, so the next call tries again.
     */
    private Object smsManagerObj = null;
    private Object telephonyManagerObj = null;
    private ITelephonyMSim msimTelephony;

    public SubscriptionSimSupport() {
    }

    @Override
    protected Object getSimManager(int subId) {
        return getPhoneMSim(subId);
    }

    /**
     * Only NoSuchMethodException from the slot-0 getSubscriberId call turns a successful base
     * probe into null. Any other Throwable is printed and the base result is kept.
     */
    @Override
    public SimInfo probe(Context context, boolean rebuild) {
        SimInfo result = super.probe(context, rebuild);
        if (result != null) {
            try {
                Object tm = getPhoneService(0);
                ReflectionUtils.invokeWithArgs(tm, "getSubscriberId", new Object[]{0});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                result = null;
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }

        return result;
    }


    /**
     * Any Throwable, including one from a null manager, is printed and gives null.
     */
    @Override
    public String getSubscriberId(int subid, Context context) {
        Object tm = getPhoneService(subid);
        String imsi = null;
        try {
            imsi = (String) ReflectionUtils.invokeWithArgs(tm, "getSubscriberId", new Object[]{subid});
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return imsi;
    }

    /**
     * subId is ignored, so all slots share one binder. If asInterface returns null, the cache
     * stays null and the next call looks it up again.
     */
    protected ITelephonyMSim getPhoneMSim(int subId) {
        ITelephonyMSim telephonyMSim = null;
        try {
            if (msimTelephony == null) {
                IBinder service = ServiceManagerProxy.getService("phone_msim");
                msimTelephony = ITelephonyMSim.Stub.asInterface(service);
            }
            telephonyMSim = msimTelephony;
        } catch (Throwable t) {
            Object[] logArgs = {tag, "getITelephonyMSim path=", TelephonyHelper.getMsimInterfaceDescriptor(), t};
        }
        return telephonyMSim;
    }

    /**
     * The slot plays no part here; the cached manager is returned, or null if the static lookup
     * has failed so far.
     */
    @Override
    protected Object getPhoneService(int subid) {
        try {
            if (telephonyManagerObj == null) {
                telephonyManagerObj = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager", "getDefault", null, null);

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return telephonyManagerObj;
    }

    /**
     * Reads getSimOperator(subid) from the manager and falls back to the base implementation on
     * any Exception.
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
     * Cached after the first successful getDefault lookup; failures are printed and leave null.
     */
    @Override
    protected Object getIccSmsService(int subid) {
        try {
            if (smsManagerObj == null) {
                smsManagerObj = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimSmsManager", "getDefault", null, null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return smsManagerObj;
    }

    @Override
    protected void initConfig() {
        callLogExtraField = "subscription";
        msgExtraField = "sub_id";
        mmsExtraField = "sub_id";
        msgNetwork1 = "0";
        mmsNetwork1 = "0";
        callNetwork1 = "0";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork2 = "1";
        // If hasColumn returns nonzero for subscription on the call log, call records are tagged
        // with sub_id instead.
        if (ProviderUtils.hasColumn(TelephonyHelper.appContext, CallLog.Calls.CONTENT_URI, "subscription") != 0) {
            callLogExtraField = "sub_id";
        }
    }

    /**
     * Only the ready state counts as usable; any exception is printed and gives false.
     */
    @Override
    public boolean isSimSlotUsable(int subId) {
        boolean isReady = false;
        try {
            Object tm = getPhoneService(subId);
            isReady = (Integer) ReflectionUtils.invokeWithArgs(tm, "getSimState", new Object[]{subId})
                    == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        }
        return isReady;
    }

    /**
     * Gets the slot's SmsManager through the hidden getDefault(int) and calls the standard
     * five-argument sendMultipartTextMessage on it. Where getDefault(int) is missing, the lookup
     * throws and the method returns -1.
     */
    @Override
    public int sendMultipartMessage(int subId, String destinationAddress, String scAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        try {
            Class<?> receiverCls = Class.forName("android.telephony.SmsManager");
            Method getDefaultMethod = receiverCls.getMethod("getDefault", int.class);
            Object sm = getDefaultMethod.invoke(null, subId);
            // 参数数组长度为 5，对应 5 个参数
            Class[] paramTypes = new Class[5];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            paramTypes[2] = ArrayList.class;
            paramTypes[3] = ArrayList.class;
            paramTypes[4] = ArrayList.class;
            Method sendMethod = receiverCls.getMethod("sendMultipartTextMessage", paramTypes);
            Object[] args = new Object[5];
            args[0] = destinationAddress;
            args[1] = scAddress;
            args[2] = parts;
            args[3] = sentIntents;
            args[4] = deliveryIntents;
            sendMethod.invoke(sm, args);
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
