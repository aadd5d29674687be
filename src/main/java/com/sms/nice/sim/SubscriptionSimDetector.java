/*
 * Detects SIM slots through the default TelephonyManager, whose slot-indexed getSubscriberIdMSMS
 * and getSimStateMSMS methods it calls by reflection, and through the default SmsManager and the
 * "phone" binder service. It does not override probe. It resolves SmsMessage.getMessageSimId and
 * GeminiSmsManager.sendMultipartTextMessageGemini in its constructor, so every instance has them
 * ready before any call. getSimSlotOfMessage and sendMultipartMessage read those methods and
 * return -1 when they are missing. Messages, MMS and the call log all key on "sim_id".
 */
package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SubscriptionSimDetector extends BaseSimDetector {
    /**
     * Cached on first success; a failed lookup leaves null, so the next call tries again.
     */
    private Object smsManagerInstance = null;
    private Object telephonyManagerInstance = null;
    /**
     * Set by the constructor, or left null if any earlier lookup there threw.
     */
    private Method sendMultipartMethod;
    private Method getMessageSimIdMethod;
    private Class<?> smsMessageClass;
    private Class<?>[] noArgTypes;
    private Class<?> geminiSmsManagerClass;
    private Class<?>[] sendMultipartParamTypes;


    @Override
    protected Object getSimManager (final int phoneId) {
        return getITelephony(phoneId);
    }

    public SubscriptionSimDetector()
    {
        try {
            // Runs once per instance; the first failing lookup stops the block, so every field
            // after it stays null.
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
    }

    @Override
    public String getSubscriberId(int subId, final Context context) {
        // The slot is ignored by getPhoneService but passed to getSubscriberIdMSMS; any Throwable
        // gives null.
        final Object telephonyManager = getPhoneService(subId);
        String result = null;
        try {
            Object[] args = new Object[]{subId};
            result = (String)ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberIdMSMS", args);
        } catch (final Throwable t) {
            Object o[] = new Object[] { tag, "getIMSI:simSlotPos", subId, t };
        }
        return result;
    }

    /**
     * Looks up "phone" again on every call, without caching; if the lookup throws, null is
     * returned.
     */
    protected ITelephony getITelephony(int simSlotPos) {
        ITelephony telephony = null;
        try {
            telephony = ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone"));
        }
        catch (Exception ex) {
        }
        return telephony;
    }

    @Override
    protected Object getPhoneService(int simSlotPos) {
        if (telephonyManagerInstance == null) {
            try {
                // Uses the helper's stored application context; a null context throws, which is
                // caught, and null is returned.
                telephonyManagerInstance = TelephonyHelper.appContext.getSystemService(Context.TELEPHONY_SERVICE);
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
            // Any Exception, including a missing getSimOperator(int), falls back to the base class
            // result.
            simOperator = (String)ReflectionUtils.invokeWithArgs(telephonyManager, "getSimOperator", args);
        } catch (final Exception ex) {
            // If the per-slot call fails, fall back on the base implementation
            simOperator = super.getSimOperatorName(simSlotPos);
        }
        return simOperator;
    }

    @Override
    protected Object getIccSmsService(int simSlotPos) {
        if (smsManagerInstance == null) {
            try {
                // A single default SmsManager serves every slot.
                smsManagerInstance = SmsManager.getDefault();
            } catch (Throwable t) {
                Object o[] = new Object[] {tag, "getmMSimSmsManager", t };
            }
        }
        return smsManagerInstance;
    }

    @Override
    protected void initConfig () {
        // Messages and MMS map slot 1 to "0" and slot 2 to "1"; call entries map slot 1 to "1" and
        // slot 2 to "2".
        msgExtraField = "sim_id";
        mmsExtraField = msgExtraField;
        callLogExtraField = msgExtraField;
        msgNetwork1 = "0";
        mmsNetwork1 = "0";

        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork1 ="1";
        callNetwork2 ="2";
    }

    @Override
    public boolean isSimSlotUsable (int simSlotPos) {
        boolean simReady = false;
        try {
            Object telephonyManager = getPhoneService(simSlotPos);
            // True only when getSimStateMSMS(slot) returns SIM_STATE_READY; any Exception prints
            // the trace and gives false.
            int simState = (Integer) ReflectionUtils.invokeWithArgs(telephonyManager, "getSimStateMSMS", new Object[] { simSlotPos });
            if (simState == TelephonyManager.SIM_STATE_READY) {
                simReady = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return simReady;
    }

    @Override
    public String getSimIdColumn() { return "sim_id";}

    @Override
    public int getSimSlotOfMessage(SmsMessage smsMessage) {
        // -1 when getMessageSimIdMethod is null, in which case invoke throws NullPointerException,
        // or when the call fails.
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
    public String getSubIdColumn() {
        return null;
    }

    @Override
    public int toSimIndex(Context context, int simId) {
        // 0 becomes 1 and 1 becomes 2; any other id is returned unchanged.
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
        // The subscription is returned unchanged, or -1 when the send failed.
        int sendResult = subscription;
        // The order must match the constructor's sendMultipartParamTypes; reflection unboxes the
        // subscription for the int parameter.
        Object[] sendMessageArgs = new Object[]{
                destinationAddress,
                scAddress,
                parts,
                subscription,
                sentIntents,
                deliveryIntents
        };
        try {
            // Static call with a null receiver; a null method or any thrown exception gives -1.
            sendMultipartMethod.invoke(null, sendMessageArgs);
        } catch(Exception ex) {
            sendResult = -1;
        }
        return sendResult;

    }

}
