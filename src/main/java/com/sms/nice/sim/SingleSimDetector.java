/*
 * Serves single-SIM phones through the standard "phone" and "isms" binders and TelephonyManager's
 * static getDefault, reached by reflection. It keeps the same probe rule as the multi-SIM
 * detectors: the base result survives only if a getSubscriberId taking a slot exists. The
 * telephony binder and manager are cached after the first successful lookup. The SMS binder is
 * fetched afresh on every call. The column settings use sub_id for SMS and MMS and mode_id for
 * call logs.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;

import java.util.ArrayList;

public class SingleSimDetector extends BaseSimDetector {

    /**
     * Proxy for the "phone" binder, created lazily and reused.
     */
    private ITelephony telephonyService = null;

    /**
     * Cached TelephonyManager.getDefault() result; it stays null after a failure, so later calls
     * retry.
     */
    private Object telephonyManager = null;

    private Object smsManager = null;

    /**
     * simIndex is ignored, and the one phone service is returned for any slot.
     */
    @Override
    protected Object getSimManager(int simIndex) {
        return getTelephony(simIndex);
    }

    @Override
    public SimInfo probe(Context context, boolean recheck) {
        // Only narrows a non-null base result to null, never the reverse.
        SimInfo result = super.probe(context, recheck);

        if (result != null) {
            int simSlotPos = 0;
            int subId = 0;
            // Argument 0 is only a test. A missing getSubscriberId(int) rejects the detector, and
            // other errors keep the base result.
            try {
                Object phoneService = getPhoneService(simSlotPos);
                ReflectionUtils.invokeWithArgs(phoneService, "getSubscriberId", new Object[] {subId});
            } catch (NoSuchMethodException e) {
                // without a per-slot getSubscriberId this detector does not apply
                Object[] details = {tag, "detect:simSlotPos", simSlotPos, e};
                return null;
            } catch (Throwable e) {
                Object[] details = {tag, "detect:simSlotPos", simSlotPos, e};
            }
        }

        return result;
    }

    @Override
    public String getSubscriberId(int simSlotPos, Context context) {
        // Null on any failure. The slot value is passed as the method argument.
        String subscriberId = null;
        try {
            Object phoneService = getPhoneService(simSlotPos);
            subscriberId = (String) ReflectionUtils.invokeWithArgs(phoneService, "getSubscriberId",
                    new Object[] {simSlotPos});
        } catch (Throwable e) {
            Object[] details = {tag, "getIMSI:simSlotPos", simSlotPos, e};
        }
        return subscriberId;
    }

    protected ITelephony getTelephony(int simIndex) {
        // Only Exception is caught here, and its stack trace is printed. The field stays null, so
        // the next call retries.
        if (telephonyService == null) {
            try {
                telephonyService = ITelephony.Stub.asInterface(ServiceManagerProxy
                        .getService("phone"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return telephonyService;
    }

    @Override
    protected Object getPhoneService(int slotIndex) {
        // getDefault is static and takes no parameters, so both arrays are null. slotIndex is not
        // used.
        if (telephonyManager == null) {
            try {
                telephonyManager = ReflectionUtils.invokeStaticDeclared(
                        "android.telephony.TelephonyManager", "getDefault", (Object[]) null,
                        (Class[]) null);
            } catch (Throwable e) {
                Object[] details = {tag, "getMSimTelephonyManager", e};
            }
        }
        return telephonyManager;
    }

    @Override
    protected Object getIccSmsService(int slotIndex) {
        // the sms binder is looked up again on every call
        if (smsManager == null) {
        }
        try {
            // If this lookup throws, smsManager keeps whatever an earlier call stored, which is
            // null on the first call.
            smsManager = ISms.Stub
                    .asInterface(ServiceManagerProxy.getService("isms"));
        } catch (Throwable e) {
            Object[] details = {tag, "getmMSimSmsManager", e};
        }
        return smsManager;
    }

    @Override
    protected void initConfig() {
        // SMS and MMS use "0" and "1" for the two sets, calls use "1" and "2", and call logs are
        // keyed by mode_id.
        this.msgNetwork1 = "0"; // msg
        this.mmsNetwork1 = "0"; // mms
        this.callNetwork1 = "1"; // call
        this.msgNetwork2 = "1";
        this.mmsNetwork2 = "1";
        this.callNetwork2 = "2";
        this.msgExtraField = "sub_id";
        this.mmsExtraField = "sub_id";
        this.callLogExtraField = "mode_id";
    }

    @Override
    public boolean isSimSlotUsable(int slot) {
        boolean result = false;
        try {
            // The slot is passed to getSimState on the single shared manager.
            Object telephonyManager = this.getPhoneService(slot);
            // A null return throws on unboxing and is caught, giving false. Only SIM_STATE_READY
            // gives true.
            int simState = (Integer) ReflectionUtils.invokeWithArgs(telephonyManager, "getSimState",
                    new Object[] {slot});
            if (simState == TelephonyManager.SIM_STATE_READY) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int toSimIndex(Context context, int index) {
        // Maps 0 to 1 and 1 to 2; any other value, such as 7, is returned unchanged.
        if (index == 0) {
            index = 1;
        } else if (index == 1) {
            index = 2;
        }
        return index;
    }

    @Override
    public int getSimSlotOfMessage(SmsMessage msg) {
        // Messages are always attributed to slot 0.
        return 0;
    }

    @Override
    public String getSubIdColumn() {
        return null;
    }

    @Override
    public int sendMultipartMessage(int simIndex, String dest, String serviceCenter,
            ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        // not supported
        return -1;
    }

    @Override
    public String getSimIdColumn() {
        return "sim_id";
    }

}
