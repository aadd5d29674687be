/*
 * Detects multi-SIM support through the MSimTelephonyManager and MSimSmsManager classes, reached
 * by calling their static getDefault methods by reflection, and through the "phone_msim" binder
 * service. probe keeps the base detector's result unless getSubscriberId(int) is reported missing.
 * Per-slot queries pass the slot index as an int argument; when they fail they fall back to the
 * base class, or return null or false. initConfig reads the call log to decide whether call
 * entries are numbered from 0 or from 1.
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

import java.util.ArrayList;

public class FallbackSimDetector extends BaseSimDetector {
    /**
     * Both managers are cached after the first successful getDefault call; a failure leaves null,
     * so the next call tries again.
     */
    private Object smsManagerInstance = null;
    private Object telephonyManagerInstance = null;

    @Override
    protected Object getSimManager (final int phoneId) {
        // Any phone id resolves to the same "phone_msim" lookup, because getITelephony ignores the
        // slot.
        return getITelephony(phoneId);
    }

    public FallbackSimDetector()
    {
    }

    @Override
    public SimInfo probe(Context context, boolean firstTime)
    {
        final SimInfo simInfo = super.probe(context, firstTime);

        // A null base result is returned as is; only a positive result is checked further.
        if (simInfo != null)
        {
            // do additional tests here to see if this phone is running the "multi-sim" phone stack
            Object telephonyManager = getPhoneService(0);

            try {
                final Object[] args = new Object[]{0};
                // The value is discarded; only whether getSubscriberId(0) throws matters.
                ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberId", args);
            } catch (final java.lang.NoSuchMethodException ex) {
                // A missing slot-indexed method means this stack is absent, so the detector
                // declines.
                return null;
            } catch (final Throwable ex) {
            }
        }
        // Also reached when getSubscriberId(0) failed for any reason other than a missing method.
        return simInfo;
    }

    @Override
    public String getSubscriberId(int subId, final Context context) {
        final Object telephonyManager = getPhoneService(subId);
        String result = null;
        try {
            final Object[] args = new Object[]{subId};
            // Only Exception is caught, so an Error from the call propagates; any Exception leaves
            // null.
            result = (String)ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberId", args);
        } catch (final Exception ex) {
        }
        return result;
    }

    /**
     * Looks the service up again on every call, without caching it; if the lookup throws, null is
     * returned.
     */
    protected com.android.internal.telephony.msim.ITelephonyMSim getITelephony(int simSlotPos) {
        com.android.internal.telephony.msim.ITelephonyMSim telephony = null;
        try {
            telephony = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getService("phone_msim"));
        } catch (Exception ex) {
        }
        return telephony;
    }

    @Override
    protected Object getPhoneService(int simSlotPos) {
        if (telephonyManagerInstance == null) {
            try {
                // Null argument and type arrays select the no-argument static getDefault.
                telephonyManagerInstance = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null, (Class<?>[]) null);
            } catch (Exception ex) {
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
            simOperator = (String) ReflectionUtils.invokeWithArgs(telephonyManager, "getSimOperator", args);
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
                smsManagerInstance = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimSmsManager", "getDefault", (Object[]) null, (Class<?>[]) null);
            } catch (Throwable t) {
                Object o[] = new Object[] {tag, "getmMSimSmsManager", simSlotPos, t };
            }
        }
        return smsManagerInstance;
    }

    @Override
    protected void initConfig () {
        // Call log entries key on "subscription", while messages and MMS key on "sub_id"; every
        // kind starts with slot values "0" and "1".
        callLogExtraField = "subscription";
        msgExtraField = "sub_id";
        mmsExtraField = msgExtraField;
        msgNetwork1 = "0";
        mmsNetwork1="0";
        callNetwork1 ="0";
        msgNetwork2 = "1";
        mmsNetwork2="1";
        callNetwork2 ="1";

        // Phone types are numbered from 1 when the call log uses "2" but not "0"
        if (ProviderUtils.findMatchingValue(TelephonyHelper.appContext, CallLog.Calls.CONTENT_URI, callLogExtraField, "0", "0")) {
        } else if (ProviderUtils.findMatchingValue(TelephonyHelper.appContext, CallLog.Calls.CONTENT_URI, callLogExtraField, "2", "2")) {
            // Reached only when the "0" lookup returned false and the "2" lookup returned true;
            // otherwise, including when both return false, the "0" and "1" defaults stay.
            callNetwork1 = "1";
            callNetwork2 = "2";
        }
    }

    @Override
    public boolean isSimSlotUsable (int simSlotPos) {
        final Object telephonyManager = getPhoneService(simSlotPos);
        // With no manager available the slot is reported unusable without any reflective call.
        if (telephonyManager != null) {
            try {
                final int simState = (Integer)ReflectionUtils.invokeWithArgs(telephonyManager, "getSimState", new Object[] {simSlotPos });
                // Only SIM_STATE_READY counts; any Exception from the reflective call falls
                // through to false, and nothing is printed.
                if (simState==TelephonyManager.SIM_STATE_READY)
                {
                    return true;
                }
            } catch (Exception ex) {
            }
        }
        return false;
    }


    @Override
    public String getSimIdColumn() { return "sim_id";}

    @Override
    public int getSimSlotOfMessage(SmsMessage smsMessage) {
        // incoming messages are always assigned to the first slot
        int simId = 0;

        return simId;
    }

    @Override
    public String getSubIdColumn() {
        return null;
    }

    @Override
    public int toSimIndex(Context context, int simId) {
        // 0 becomes 1 and 1 becomes 2; any other value, such as 5, is returned unchanged.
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
        return 0;
    }
}
