/*
 * Detects multi-SIM support through MSimTelephonyManager, MSimSmsManager and the "phone_msim"
 * binder service, all reached by reflection. probe resolves the SmsMessage.getMessageSimId and
 * GeminiSmsManager.sendMultipartTextMessageGemini methods into fields. It then rejects the device
 * when getSubscriberId(int) is reported missing. getSimSlotOfMessage and sendMultipartMessage rely
 * on those fields having been set on this instance, or they return -1. Slot numbering differs by
 * kind: call entries start from 0, while messages and MMS start from 1.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.provider.CallLog;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ProviderUtils;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MSimSimDetector extends BaseSimDetector {
    /**
     * Set only by probe; while it is null, sendMultipartMessage returns -1.
     */
    private Method sendMultipartMethod;
    /**
     * Set only by probe; while it is null, getSimSlotOfMessage returns -1.
     */
    private Method getMessageSimIdMethod;
    private Class<?> smsMessageClass;
    private Class<?>[] noArgTypes;
    private Class<?> geminiSmsManagerClass;
    private Class<?>[] sendMultipartParamTypes;

    /**
     * Rewritten on every getIccSmsService call, so it holds the value from the last successful
     * lookup.
     */
    private Object smsManagerInstance = null;
    private Object telephonyManagerInstance = null;
    /**
     * Cached binder proxy; null until a lookup succeeds.
     */
    private com.android.internal.telephony.msim.ITelephonyMSim telephonyService = null;

    @Override
    protected Object getSimManager(int phoneId) {
        return getITelephony(phoneId);
    }

    public MSimSimDetector() {
    }

    @Override
    public SimInfo probe(Context context, boolean firstTime) {
        final SimInfo simInfo = super.probe(context, firstTime);

        // A null base result skips all further checks.
        if (simInfo != null) {
            // Do additional tests here to see if this phone is running the "multi-sim" phone stack
            Object telephonyManager = getPhoneService(0);
            // Resolved before the subscriber check, so the fields stay set even when probe returns
            // null; the first failing lookup leaves every later field null.
            try {
                smsMessageClass = Class.forName("android.telephony.SmsMessage");
                noArgTypes = new Class[0];
                getMessageSimIdMethod = smsMessageClass.getMethod("getMessageSimId", noArgTypes);
                geminiSmsManagerClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
                // (destinationAddress, scAddress, parts, subscription, sentIntents, deliveryIntents)
                sendMultipartParamTypes = new Class[]{String.class, String.class, ArrayList.class, Integer.TYPE, ArrayList.class, ArrayList.class};
                sendMultipartMethod = geminiSmsManagerClass.getMethod("sendMultipartTextMessageGemini", sendMultipartParamTypes);
            } catch (Exception ex) {
                // Ignored when these methods aren't available
            }
            try {
                final Object[] args = {0};
                // Only whether this call throws, and how, decides the outcome; the id is
                // discarded.
                ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberId", args);
            } catch (java.lang.NoSuchMethodException ex) {
                Object o[] = new Object[]{tag, "detect:simSlotPos", 0, ex};
                // A missing getSubscriberId(int) means this detector does not fit, so it declines.
                return null;
            } catch (Throwable ex) {
                // Other failures keep the base result.
                Object o[] = new Object[]{tag, "detect:simSlotPos", 0, ex};
            }
        }
        return simInfo;
    }

    @Override
    public String getSubscriberId(int subId, Context context) {
        // The slot is ignored by getPhoneService but passed as the argument of getSubscriberId;
        // any Throwable gives null.
        Object telephonyManager = getPhoneService(subId);
        String result = null;
        try {
            Object[] args = {subId};
            result = (String)ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberId", args);
        } catch (final Throwable ex) {
            Object o[] = new Object[]{tag, "getIMSI:simSlotPos", subId, ex};
        }
        return result;
    }

    protected com.android.internal.telephony.msim.ITelephonyMSim getITelephony(int simSlotPos) {
        // Returns the cached proxy at once; otherwise it tries the lookup, and a failure leaves
        // null so a later call retries.
        if (telephonyService != null) {
            return telephonyService;
        }

        try {
            telephonyService = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getService("phone_msim"));
        } catch (Throwable exception) {
            // The descriptor path is gathered only for the diagnostic array.
            final String path = TelephonyHelper.getMsimInterfaceDescriptor();
            Object o[] = new Object[]{tag, "getITelephonyMSim path=", path, exception};
        }
        return telephonyService;
    }

    @Override
    protected Object getPhoneService(int simSlotPos) {
        if (telephonyManagerInstance == null) {
            try {
                // Null argument and type arrays call the no-argument static getDefault; the
                // manager is cached once this succeeds.
                telephonyManagerInstance = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null, (Class<?>[]) null);
            } catch (Throwable exception) {
                Object o[] = new Object[]{tag, "getMSimTelephonyManager", exception};
            }
        }
        return telephonyManagerInstance;
    }

    @Override
    public String getSimOperatorName(int simSlotPos) {
        Object telephonyManager = getPhoneService(simSlotPos);
        String simOperator = null;
        try {
            final Object[] args = {simSlotPos};
            // Any Exception falls back to the base class answer for the same slot.
            simOperator = (String) ReflectionUtils.invokeWithArgs(telephonyManager, "getSimOperator", args);
        } catch (Exception ex) {
            // If the multi-SIM call fails, fall back on the base implementation
            simOperator = super.getSimOperatorName(simSlotPos);
        }
        return simOperator;
    }

    @Override
    protected Object getIccSmsService(int simSlotPos) {
        if (smsManagerInstance == null) {
        }
        // Calls getDefault on every invocation; if it throws, the manager from the previous
        // successful call is returned, or null if none succeeded.
        try {
            smsManagerInstance = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimSmsManager", "getDefault", (Object[]) null, (Class<?>[]) null);
        } catch (Throwable exception) {
            Object o[] = new Object[]{tag, "getmMSimSmsManager", exception};
        }
        return smsManagerInstance;
    }

    @Override
    protected void initConfig () {
        // Messages and MMS key on "sub_id"; the call-log column starts as "sim_slot_type" and may
        // change below.
        callLogExtraField = "sim_slot_type";
        msgExtraField = "sub_id";

        mmsExtraField = msgExtraField;
        // Example: slot 1 maps to call "0" and message or MMS "1", and slot 2 maps to call "1" and
        // message or MMS "2".
        callNetwork1 ="0";
        callNetwork2 ="1";

        msgNetwork1= "1";
        mmsNetwork1="1";
        msgNetwork2 ="2";
        mmsNetwork2="2";

        // Any non-zero result from hasColumn switches call entries to "sub_id"; 0 keeps
        // "sim_slot_type".
        if (ProviderUtils.hasColumn(TelephonyHelper.appContext, CallLog.Calls.CONTENT_URI, callLogExtraField) != 0) {
            callLogExtraField = "sub_id";
        }
    }

    @Override
    public boolean isSimSlotUsable (int simSlotPos) {
        boolean simReady = false;
        try {
            Object telephonyManager = getPhoneService(simSlotPos);
            // True only for SIM_STATE_READY; any Exception prints the trace and gives false.
            int simState = (Integer) ReflectionUtils.invokeWithArgs(telephonyManager, "getSimState", new Object[] { simSlotPos });
            if (simState == TelephonyManager.SIM_STATE_READY) {
                simReady = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return simReady;
    }


    @Override
    public String getSimIdColumn() {
        return "sim_id";
    }

    @Override
    public int getSimSlotOfMessage(SmsMessage smsMessage) {
        // -1 means unknown, including when getMessageSimIdMethod is null and invoke throws
        // NullPointerException.
        int simId = -1;
        try {
            final Object[] args = {};
            simId = (Integer)getMessageSimIdMethod.invoke(smsMessage, args);
        } catch (Exception e) {
            return simId;
        }
        return simId;
    }

    @Override
    public String getSubIdColumn() {
        return null;
    }

    @Override
    public int toSimIndex(Context context, int simId) {
        // 0 becomes 1 and 1 becomes 2; any other value is returned as is.
        if (simId == 0) {
            // slot 1
            simId = 1;
        } else if (simId == 1) {
            // slot 2
            simId = 2;
        }
        return simId;
    }

    @Override
    public int sendMultipartMessage(int subscription, String destinationAddress, String scAddress,
                                    ArrayList<?> parts, ArrayList<?> sentIntents, ArrayList<?> deliveryIntents) {
        // The result is the subscription passed in, or -1 when the send failed.
        int sendResult = subscription;
        // The order must match sendMultipartParamTypes; the subscription is boxed and then unboxed
        // by reflection.
        Object[] sendMessageArgs = {
                destinationAddress,
                scAddress,
                parts,
                subscription,
                sentIntents,
                deliveryIntents
        };
        try {
            // Static call with a null receiver; a null method or any thrown exception makes the
            // result -1.
            sendMultipartMethod.invoke(null, sendMessageArgs);
        } catch (Exception ex) {
            sendResult = -1;
        }
        return sendResult;
    }
}
