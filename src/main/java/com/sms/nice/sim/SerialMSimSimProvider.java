/*
 * Drives a dual-SIM device through reflected multi-SIM classes and can take the call log's per-SIM
 * values from the SIM serial numbers. initConfig sets "sub_id" with "0" and "1" for calls,
 * messages and MMS. It then runs resolveSubIds, which uses the two serials as the call log values
 * when findMatchingValue rejects the default pair but accepts the serials. getPhoneService fetches
 * MSimTelephonyManager again on every call and backs each per-slot query, getSimSerial included.
 * probe accepts the base result only when that manager has getSubscriberId(int).
 */
package com.sms.nice.sim;

import android.content.Context;
import android.provider.CallLog;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ProviderUtils;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.util.ArrayList;

public class SerialMSimSimProvider extends BaseSimDetector {
    private Object msimSmsManager = null;
    /**
     * Reassigned by getPhoneService whenever its lookup succeeds.
     */
    private Object msimTelephonyManager = null;

    @Override
    protected Object getSimManager(int slot) {
        return lookupMSimPhoneInterface(slot);
    }

    @Override
    public SimInfo probe(Context context, boolean strict) {
        // A null base result is returned directly without the method check.
        SimInfo result = super.probe(context, strict);
        if (result != null) {
            try {
                // Only devices whose MSimTelephonyManager has getSubscriberId(int) are handled here
                ReflectionUtils.invokeWithArgs(getPhoneService(0), "getSubscriberId", new Object[]{Integer.valueOf(0)});
            } catch (NoSuchMethodException e) {
                // Only a missing getSubscriberId(int) rejects the device; other throwables keep
                // the base result.
                return null;
            } catch (Throwable t) {
            }
        }
        return result;
    }

    /**
     * Maps both a null serial and any failure to "", so callers test the result with
     * TextUtils.isEmpty rather than for null.
     */
    private String getSimSerial(int slot) {
        String serial = "";
        try {
            serial = (String) ReflectionUtils.invokeWithArgs(getPhoneService(slot), "getSimSerialNumber", new Object[]{Integer.valueOf(slot)});
            if (serial == null) {
                serial = "";
            }
        } catch (Throwable t) {
        }
        return serial;
    }

    @Override
    public String getSubscriberId(int slot, Context context) {
        String subid = null;
        Object mgr = getPhoneService(slot);
        try {
            // Any throwable is printed, and null is returned.
            subid = (String) ReflectionUtils.invokeWithArgs(mgr, "getSubscriberId", new Object[]{Integer.valueOf(slot)});
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return subid;
    }

    protected ITelephonyMSim lookupMSimPhoneInterface(int slot) {
        // The slot is ignored; a failed lookup returns null without logging.
        ITelephonyMSim phone = null;
        try {
            phone = ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getService("phone_msim"));
        } catch (Throwable ignored) {
        }
        return phone;
    }

    @Override
    protected Object getPhoneService(int slot) {
        Object noManager = null;
        if (this.msimTelephonyManager == null) {
        }
        try {
            // On success, the fresh manager is stored and returned. If getDefault throws, this
            // returns null even when the field still holds an earlier manager.
            this.msimTelephonyManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null, (Class[]) null);
            return this.msimTelephonyManager;
        } catch (Throwable t) {
        }
        return noManager;
    }

    @Override
    public String getSimOperatorName(int slot) {
        Object mgr = getPhoneService(slot);
        try {
            // Any exception, e.g. from a null manager or a missing getSimOperator(int), falls back
            // to the base implementation.
            return (String) ReflectionUtils.invokeWithArgs(mgr, "getSimOperator", new Object[]{Integer.valueOf(slot)});
        } catch (Exception t) {
            return super.getSimOperatorName(slot);
        }
    }

    @Override
    protected Object getIccSmsService(int slot) {
        if (this.msimSmsManager == null) {
        }
        try {
            // The lookup runs on every call; if it throws, the field's earlier value, possibly
            // null, is returned.
            this.msimSmsManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimSmsManager", "getDefault", (Object[]) null, (Class[]) null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return this.msimSmsManager;
    }

    @Override
    protected void initConfig() {
        this.callLogExtraField = "sub_id";
        this.msgExtraField = "sub_id";
        this.mmsExtraField = "sub_id";
        this.callNetwork1 = "0";
        this.msgNetwork1 = "0";
        this.mmsNetwork1 = "0";

        this.callNetwork2 = "1";
        this.msgNetwork2 = "1";
        this.mmsNetwork2 = "1";
        // Must follow the defaults above, because it tests them against the call log and may
        // replace the call log pair.
        resolveSubIds();
    }

    @Override
    public boolean isSimSlotUsable(int slot) {
        boolean usable = false;
        Object mgr = getPhoneService(slot);
        // Any exception from the reflected call, such as a null result unboxed or a missing
        // method, leaves the result false.
        try {
            // 5 is TelephonyManager.SIM_STATE_READY
            if (((Integer) ReflectionUtils.invokeWithArgs(mgr, "getSimState", new Object[]{Integer.valueOf(slot)})).intValue() == 5) {
                usable = true;
            }
        } catch (Exception ignored) {
        }
        return usable;
    }

    /**
     * Changes only the call log pair; message and MMS values stay "0" and "1".
     */
    private void resolveSubIds() {
        String model = TelephonyHelper.getModel();
        String manufacturer = TelephonyHelper.getManufacturer();

        // If configured values are already present in CallLog, keep them.
        if (!ProviderUtils.findMatchingValue(TelephonyHelper.appContext, CallLog.Calls.CONTENT_URI, this.callLogExtraField, this.callNetwork1, this.callNetwork2)) {
            // Otherwise, try the SIM serial numbers as the call log values.

            String serial0 = getSimSerial(0);
            // Both serials are read only when the defaults were not accepted.
            String serial1 = getSimSerial(1);
            // If either serial is "", the defaults stay and the call log is not queried again.
            if (!TextUtils.isEmpty(serial0) && !TextUtils.isEmpty(serial1) &&
                    ProviderUtils.findMatchingValue(TelephonyHelper.appContext, CallLog.Calls.CONTENT_URI, this.callLogExtraField, serial0, serial1)) {
                // serial0 becomes the slot 0 call log value and serial1 the slot 1 value.
                this.callNetwork1 = serial0;
                this.callNetwork2 = serial1;
            }
        }
    }

    @Override
    public String getSimIdColumn() {
        return "sim_id";
    }

    @Override
    public int getSimSlotOfMessage(SmsMessage smsMessage) {
        return 0;
    }

    @Override
    public String getSubIdColumn() {
        return null;
    }

    @Override
    public int toSimIndex(Context context, int slot) {
        // Standard mapping: 0->1, 1->2
        if (slot == 0) {
            return 1;
        }
        if (slot == 1) {
            return 2;
        }
        // Any slot other than 0 or 1 is returned unchanged.
        return slot;
    }

    @Override
    public int sendMultipartMessage(int slotId,
                                String destAddr,
                                String scAddr,
                                ArrayList<?> parts,
                                ArrayList<?> sentIntt,
                                ArrayList<?> deliveryIntt) {
        // Returns 0 whatever the arguments.
        return 0;
    }
}
