/*
 * Detects dual-SIM support through the platform's default TelephonyManager and SmsManager, and
 * calls their slot-indexed variants such as getSubscriberId(int), getSimOperator(int) and
 * getSimState(int) by reflection. probe keeps the base detector's result unless the slot-indexed
 * getSubscriberId is reported missing. The reflected getMessageSimId and
 * sendMultipartTextMessageGemini methods sit in fields that probe, getSimSlotOfMessage and
 * sendMultipartMessage all share. Each service object is fetched once and cached, and the slot
 * argument never selects a different object.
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

public class DualSimDetector extends BaseSimDetector
{
    /**
     * Static send method found by reflection, either in probe or on first use in
     * sendMultipartMessage; it is invoked with a null receiver.
     */
    private Method sendMultipartMethod;
    /**
     * Set only if probe reached its reflection block and the lookup succeeded; while it is null,
     * getSimSlotOfMessage returns -1 for every message.
     */
    private Method getMessageSimIdMethod;
    private Class<?> smsMessageClass;
    private Class<?>[] noArgTypes;
    private Class<?> geminiSmsManagerClass;
    private Class<?>[] sendMultipartParamTypes;
    /**
     * Cached on the first successful lookup; a failed lookup leaves null, so the next call tries
     * again.
     */
    private Object smsManagerInstance = null;
    /**
     * One TelephonyManager is cached for every slot; it stays null until a lookup succeeds.
     */
    private Object telephonyManagerInstance = null;

    /**
     * Binder proxy for the "phone" service, cached by getITelephony after the first lookup that
     * succeeds.
     */
    private ITelephony telephonyService;

    /**
     * Every phone id gets the same cached proxy, because getITelephony ignores its argument.
     */
    @Override
    protected Object getSimManager (final int phoneId) {
        return getITelephony(phoneId);
    }

    public DualSimDetector()
    {
    }

    @Override
    public SimInfo probe(Context context, boolean firstTime)
    {
        final SimInfo simInfo = super.probe(context, firstTime);

        // A null base result passes through unchanged; only a positive result gets the extra
        // check.
        if (simInfo != null)
        {
            // do additional tests here to see if this phone is running the "multi-sim" phone stack
            Object telephonyManager = getPhoneService(0);

            // The subscriber id is discarded; only whether calling getSubscriberId(0) throws
            // decides the outcome.
            try {
                final Object[] args = new Object[]{0};
                ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberId", args);
            } catch (final java.lang.NoSuchMethodException ex) {
                Object o[] = new Object[]{tag, "detect:simSlotPos", 0, ex};
                return null;
            } catch (final Throwable ex) {
                // Any other failure, for example an invocation or permission error, still keeps
                // the base result.
                Object o[] = new Object[]{tag, "detect:simSlotPos", 0, ex};
                // The methods are resolved only on that other-failure path, so when
                // getSubscriberId(int) succeeds, getMessageSimId returns -1 and
                // sendMultipartMessage resolves its method on first use.
                try {
                    smsMessageClass = Class.forName("android.telephony.SmsMessage");
                    noArgTypes = new Class[0];
                    getMessageSimIdMethod = smsMessageClass.getMethod("getMessageSimId", noArgTypes);

                    geminiSmsManagerClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
                    // (destinationAddress, scAddress, parts, subscription, sentIntents, deliveryIntents)
                    sendMultipartParamTypes = new Class[]{String.class, String.class, ArrayList.class, Integer.TYPE, ArrayList.class, ArrayList.class};
                    // If a lookup here throws, fields assigned before it keep their values, so
                    // getMessageSimIdMethod can be set while sendMultipartMethod stays null.
                    sendMultipartMethod = geminiSmsManagerClass.getMethod("sendMultipartTextMessageGemini", sendMultipartParamTypes);
                } catch (Exception reflectionEx) {
                    // ignored when these methods aren't available
                }
            }
        }
        return simInfo;
    }

    @Override
    public String getSubscriberId(int subId, final Context context) {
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

    /**
     * The slot is ignored. A failed lookup leaves the field null, so the next call repeats the
     * lookup.
     */
    protected ITelephony getITelephony(int simSlotPos) {
        if (telephonyService == null) {
            try {
                telephonyService = ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone"));
            }
            catch (Exception ex) {
            }
        }
        return telephonyService;
    }

    @Override
    protected Object getPhoneService(int simSlotPos) {
        if (telephonyManagerInstance == null) {
            try {
                // Uses the helper's stored application context. If that context is null, the
                // resulting exception is caught and null is returned.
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
            // answer for the same slot.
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
        // Messages, MMS and the call log all key on "sub_id", and each maps slot 1 to "0" and slot
        // 2 to "1".
        msgExtraField = "sub_id";
        mmsExtraField = msgExtraField;
        callLogExtraField = msgExtraField;
        msgNetwork1 = "0";
        mmsNetwork1 = "0";
        callNetwork1 ="0";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork2 ="1";
    }

    @Override
    public boolean isSimSlotUsable (int simSlotPos) {
        // True only when getSimState(slot) equals SIM_STATE_READY; any Exception, such as a
        // missing method or a non-Integer result, prints the stack trace and gives false.
        boolean simReady = false;
        try {
            Object telephonyManager = getPhoneService(simSlotPos);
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
        // -1 means the slot is unknown. If getMessageSimIdMethod was never resolved, invoke throws
        // NullPointerException, which is caught and also gives -1.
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
        // Resolves the send method here when probe did not, for example because getSubscriberId(0)
        // succeeded there.
        if (sendMultipartMethod == null) {
            try {
                geminiSmsManagerClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
                sendMultipartParamTypes = new Class[]{String.class, String.class, ArrayList.class, Integer.TYPE, ArrayList.class, ArrayList.class};
                sendMultipartMethod = geminiSmsManagerClass.getMethod("sendMultipartTextMessageGemini", sendMultipartParamTypes);
            } catch (Exception reflectionEx) {
                // handled below when the method is still missing
            }
        }
        // The order must match sendMultipartParamTypes; subscription is boxed to Integer, and
        // reflection unboxes it for the int parameter.
        Object[] sendMessageArgs = new Object[]{
                destinationAddress,
                scAddress,
                parts,
                subscription,
                sentIntents,
                deliveryIntents
        };
        try {
            // A null receiver fits a static method. If the method is still null or the call
            // throws, the trace is printed and -1 is returned.
            sendMultipartMethod.invoke(null, sendMessageArgs);
        } catch(Exception ex) {
            ex.printStackTrace();
            sendResult = -1;
        }
        return sendResult;

    }

}
