/*
 * Adapts dual-SIM queries to devices whose telephony manager takes a subscription index.
 * MSimTelephonyManager and MSimSmsManager are reached through their static getDefault methods and
 * each is cached. Per-slot queries pass the slot number to the cached manager and turn failures
 * into null, false or the base-class default. initConfig fixes zero-based message values and
 * one-based call values, and switches calls to zero-based for one model or depending on values
 * found in the call log. Sending is not done here.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.provider.CallLog;
import android.telephony.SmsMessage;

import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ProviderUtils;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.util.ArrayList;

public class MSimDetector extends BaseSimDetector {
    private Object msimSmsManager = null;
    private Object msimTelephonyManager = null;

    public MSimDetector() {
    }

    @Override
    protected Object getSimManager(int slot) {
        return getMsimPhone(slot);
    }

    /**
     * Keeps the base result only if the manager answers getSubscriberId(0). A missing method
     * returns null, while other failures keep the result.
     */
    @Override
    public SimInfo probe(Context context, boolean allowTelephony) {
        SimInfo info = super.probe(context, allowTelephony);
        if (info != null) {
            Object telephonyManager = getPhoneService(0);
            Object[] args = new Object[]{Integer.valueOf(0)};

            try {
                ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberId", args);
            } catch (NoSuchMethodException e) {
                // No per-subscription API: not an MSim device
                info = null;
            } catch (Throwable ignore) {
            }
        }

        return info;
    }

    /**
     * Passes the subscription index straight to getSubscriberId; returns null on any failure,
     * including a missing manager.
     */
    @Override
    public String getSubscriberId(int subscriptionId, Context context) {
        Object telephonyManager = this.getPhoneService(subscriptionId);

        String subscriberId = null;

        try {
            subscriberId = (String) ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberId", new Object[]{Integer.valueOf(subscriptionId)});
        } catch (Throwable ignore) {
        }

        return subscriberId;
    }

    /**
     * subscriptionId is not used: every call wraps the same "phone_msim" binder, and the result is
     * null on failure.
     */
    protected com.android.internal.telephony.msim.ITelephonyMSim getMsimPhone(int subscriptionId) {
        com.android.internal.telephony.msim.ITelephonyMSim msimPhone = null;

        try {
            msimPhone = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getService("phone_msim"));
        } catch (Throwable ignore) {
        }

        return msimPhone;
    }

    /**
     * One manager is cached for all slots, and the lookup is retried on each call while it is
     * still null.
     */
    @Override
    protected Object getPhoneService(int slotIndex) {
        if (msimTelephonyManager == null) {
            try {
                msimTelephonyManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null, (Class[]) null);
            } catch (Throwable ignore) {
            }
        }

        return msimTelephonyManager;
    }

    @Override
    public String getSimOperatorName(int slot) {
        Object telephonyManager = this.getPhoneService(slot);

        String simOperator;
        try {
            simOperator = (String) ReflectionUtils.invokeWithArgs(telephonyManager, "getSimOperator", new Object[]{slot});
        } catch (Exception e) {
            simOperator = super.getSimOperatorName(slot);
        }

        return simOperator;
    }

    @Override
    protected Object getIccSmsService(int slotIndex) {
        if (msimSmsManager == null) {
            try {
                msimSmsManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimSmsManager", "getDefault", (Object[]) null, (Class[]) null);
            } catch (Throwable ignore) {
            }
        }

        return msimSmsManager;
    }

    /**
     * The default call mapping is 1 and 2. The chain works like this: the listed model gets 0 and
     * 1. Otherwise, if findMatchingValue finds no "0" in the call-log column, the mapping becomes
     * 0 and 1. If it finds "0" and also "2", it becomes 0 and 1 as well. Only "0" present without
     * "2" keeps 1 and 2.
     */
    @Override
    protected void initConfig() {
        this.callLogExtraField = "subscription";
        this.msgExtraField = "sub_id";
        this.mmsExtraField = "sub_id";
        this.msgNetwork1 = "0";
        this.mmsNetwork1 = "0";
        this.msgNetwork2 = "1";
        this.mmsNetwork2 = "1";
        this.callNetwork1 = "1";
        this.callNetwork2 = "2";
        String manufacturer = TelephonyHelper.getManufacturer();
        String model = TelephonyHelper.getModel();
        if (manufacturer != null && model != null) {
            if (manufacturer.toLowerCase().indexOf("jsr") > -1 && model.toLowerCase().indexOf("d10") > -1) {
                this.callNetwork1 = "0";
                this.callNetwork2 = "1";
            } else if (!ProviderUtils.findMatchingValue(TelephonyHelper.appContext, CallLog.Calls.CONTENT_URI, this.callLogExtraField, "0", "0")) {
                this.callNetwork1 = "0";
                this.callNetwork2 = "1";
            } else if (ProviderUtils.findMatchingValue(TelephonyHelper.appContext, CallLog.Calls.CONTENT_URI, this.callLogExtraField, "2", "2")) {
                this.callNetwork1 = "0";
                this.callNetwork2 = "1";
            }
        }

    }

    @Override
    public boolean isSimSlotUsable(int slot) {
        Object telephonyManager = this.getPhoneService(slot);

        boolean ready = false;

        try {
            // 5 is SIM_STATE_READY
            ready = (Integer) ReflectionUtils.invokeWithArgs(telephonyManager, "getSimState", new Object[]{slot}) == 5;
        } catch (Exception ignore) {
        }

        return ready;
    }

    /**
     * Returns -4 without sending anything.
     */
    @Override
    public int sendMultipartMessage(int slot, String destination, String message, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        return -4;
    }

    @Override
    public String getSimIdColumn() {
        return "sim_id";
    }

    /**
     * Always reports slot 0, whatever the message.
     */
    @Override
    public int getSimSlotOfMessage(SmsMessage message) {
        return 0;
    }

    @Override
    public String getSubIdColumn() {
        return null;
    }

    /**
     * Slot 0 becomes 1 and slot 1 becomes 2; other values pass through unchanged, so 3 stays 3 and
     * -1 stays -1.
     */
    @Override
    public int toSimIndex(Context context, int slot) {
        return slot == 0 ? 1 : (slot == 1 ? 2 : slot);
    }
}
