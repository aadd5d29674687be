/*
 * Detects multi-SIM support through MSimTelephonyManager and MSimSmsManager, obtained by
 * reflective getDefault calls, and through the "phone_msim" binder service. probe first resolves
 * SmsMessage.getMessageSimId and GeminiSmsManager.sendMultipartTextMessageGemini into fields. It
 * then rejects the device if getSubscriberId(int) is reported missing. getSimSlotOfMessage and
 * sendMultipartMessage read those fields, so both give -1 unless probe resolved them on the same
 * instance. initConfig asks the call-log provider which column to use for call entries.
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

public class GeminiSimDetector extends BaseSimDetector
{
    /**
     * Set only by probe; sendMultipartMessage does not resolve it on demand.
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

    private Object smsManagerInstance = null;
    private Object telephonyManagerInstance = null;
    /**
     * Cached after the first successful lookup; a failed lookup leaves null, so the next call
     * tries again.
     */
    private com.android.internal.telephony.msim.ITelephonyMSim telephonyService = null;

    @Override
    protected Object getSimManager (final int phoneId) {
        return getITelephony(phoneId);
    }

    public GeminiSimDetector()
    {
    }

    @Override
    public SimInfo probe(Context context, boolean firstTime)
    {
        final SimInfo simInfo = super.probe(context, firstTime);

        // A null base result is returned unchanged.
        if (simInfo != null)
        {
            // do additional tests here to see if this phone is running the "multi-sim" phone stack
            Object telephonyManager = getPhoneService(0);

            // These methods are resolved before the subscriber check, so they stay set even if
            // probe then returns null; a failed lookup leaves every later field null.
            try {
                smsMessageClass = Class.forName("android.telephony.SmsMessage");
                noArgTypes = new Class[0];
                getMessageSimIdMethod = smsMessageClass.getMethod("getMessageSimId", noArgTypes);

                geminiSmsManagerClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
                // (destinationAddress, scAddress, parts, subscription, sentIntents, deliveryIntents)
                sendMultipartParamTypes = new Class[]{String.class, String.class, ArrayList.class, Integer.TYPE, ArrayList.class, ArrayList.class};
                sendMultipartMethod = geminiSmsManagerClass.getMethod("sendMultipartTextMessageGemini", sendMultipartParamTypes);
            } catch (Exception ex) {
                // ignored when these methods aren't available
            }

            try {
                // The subscriber id is discarded; only the kind of failure matters.
                Object[] args = new Object[]{0};
                ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberId", args);
            } catch (final java.lang.NoSuchMethodException ex) {
                Object o[] = new Object[]{tag, "detect:simSlotPos", 0, ex};
                // No slot-indexed getSubscriberId means this stack does not apply, so the detector
                // declines.
                return null;
            } catch (final Throwable ex) {
                // Other failures keep the base result.
                Object o[] = new Object[]{tag, "detect:simSlotPos", 0, ex};
            }
        }
        return simInfo;
    }

    @Override
    public String getSubscriberId(int subId, final Context context) {
        // The slot goes to getPhoneService, which ignores it, and to getSubscriberId; any
        // Throwable gives null.
        final Object telephonyManager = getPhoneService(subId);
        String result = null;
        try {
            Object[] args = new Object[]{subId};
            result = (String)ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberId", args);
        } catch (final Throwable t) {
            Object o[] = new Object[] { tag, "getIMSI:simSlotPos", subId, t };
        }
        return result;
    }

    protected com.android.internal.telephony.msim.ITelephonyMSim getITelephony(int simSlotPos) {
        if (telephonyService == null) {
            try {
                telephonyService = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getService("phone_msim"));
                // Returns straight away on success; on failure execution falls through and returns
                // the still-null field.
                return telephonyService;
            } catch (Throwable t) {
                // The interface descriptor path is fetched only for the diagnostic array;
                // telephonyService stays null.
                String path = TelephonyHelper.getMsimInterfaceDescriptor();
                Object o[] = new Object[] { tag, "getITelephonyMSim path=", path, t };
            }
        }
        return telephonyService;
    }

    @Override
    protected Object getPhoneService(int simSlotPos) {
        if (telephonyManagerInstance == null) {
            try {
                // Null argument and type arrays call the no-argument static getDefault.
                telephonyManagerInstance = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null, (Class<?>[]) null);
            } catch (Throwable t) {
                Object o[] = new Object[] { tag, "getMSimTelephonyManager", t };
            }
        }
        return telephonyManagerInstance;
    }

    @Override
    public String getSimOperatorName(int simSlotPos) {
        final Object telephonyManager = getPhoneService(simSlotPos);
        String simOperator = null;
        try {
            final Object[] args = new Object[] {simSlotPos};
            // Any Exception falls back to the base class answer for the same slot.
            simOperator = (String)ReflectionUtils.invokeWithArgs(telephonyManager, "getSimOperator", args);
        } catch (final Exception ex) {
            // If the multi-SIM call fails, fall back on the base implementation
            simOperator = super.getSimOperatorName(simSlotPos);
        }
        return simOperator;
    }

    @Override
    protected Object getIccSmsService(int simSlotPos) {
        if (smsManagerInstance == null) {
            try {
                // Cached after the first success; a failure leaves null, so the next call tries
                // again.
                smsManagerInstance = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimSmsManager", "getDefault", (Object[]) null, (Class<?>[]) null);
            } catch (Throwable t) {
                Object o[] = new Object[] {tag, "getmMSimSmsManager", t };
            }
        }
        return smsManagerInstance;
    }


    @Override
    protected void initConfig () {
        // Messages and MMS key on "sub_id", and every kind maps slot 1 to "0" and slot 2 to "1";
        // the call-log column may change below.
        callLogExtraField = "sim_slot_type";
        msgExtraField = "sub_id";
        mmsExtraField = msgExtraField;
        msgNetwork1 = "0";
        mmsNetwork1 = "0";
        callNetwork1 ="0";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork2 ="1";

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
            // True only for SIM_STATE_READY; any Exception, such as a missing method or a null
            // result being unboxed, prints the trace and gives false.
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
    public int getSimSlotOfMessage(SmsMessage smsMessage) {
        // -1 means unknown; a never-resolved getMessageSimIdMethod raises NullPointerException
        // inside the try, which also gives -1.
        int simId = -1;
        try {
            Object[] args = new Object[]{};
            simId = (Integer)getMessageSimIdMethod.invoke(smsMessage, args);
        } catch (Exception e) {
            return simId;
        }
        return simId;
    }

    @Override
    public String getSimIdColumn() { return "sim_id";}

    @Override
    public String getSubIdColumn() {
        return null;
    }

    @Override
    public int toSimIndex(Context context, int simId) {
        // 0 becomes 1 and 1 becomes 2; other ids, such as -1, pass through.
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
    public int sendMultipartMessage(int subscription,
                                    String destinationAddress, String scAddress,
                                    ArrayList<?> parts, ArrayList<?> sentIntents,
                                    ArrayList<?> deliveryIntents) {
        // The caller gets the subscription back, or -1 when the send method could not be called.
        int sendResult = subscription;
        // The order matches sendMultipartParamTypes; the boxed subscription is unboxed by
        // reflection for the int parameter.
        Object[] sendMessageArgs = new Object[]{
                destinationAddress,
                scAddress,
                parts,
                subscription,
                sentIntents,
                deliveryIntents
        };

        try {
            // Null receiver for the static method; a null method or any thrown exception gives -1
            // without printing a trace.
            sendMultipartMethod.invoke(null, sendMessageArgs);
        } catch(Exception ex) {
            sendResult = -1;
        }

        return sendResult;

    }

}
