/*
 * Provides the multi-SIM detector variant whose call-log rows are keyed by a mode_id extra, while
 * SMS and MMS use sub_id. Telephony and SMS managers come from MSimTelephonyManager and
 * MSimSmsManager through reflection, and are cached in fields after the first successful lookup.
 * probe accepts the base result only if the telephony manager has a getSubscriberId that takes a
 * slot. Slot queries pass the slot number straight to the reflective calls on the shared manager.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.util.ArrayList;

public class MSimModeIdDetector extends BaseSimDetector {

    /**
     * Lazily created proxy for the "phone_msim" binder, reused by getSimManager.
     */
    private ITelephonyMSim telephonyService = null;

    /**
     * Cached MSimTelephonyManager instance; a failed lookup leaves it null so the next call
     * retries.
     */
    private Object telephonyManager = null;

    private Object smsManager = null;

    /**
     * simIndex is ignored, since one service answers for every slot.
     */
    @Override
    protected Object getSimManager(int simIndex) {
        return getTelephony(simIndex);
    }

    @Override
    public SimInfo probe(Context context, boolean recheck) {
        // The base probe result is only ever narrowed to null here, never created.
        SimInfo result = super.probe(context, recheck);

        if (result != null) {
            int simSlotPos = 0;
            int subId = 0;
            // Probes slot 0 with argument 0 just to see whether the method exists. Only
            // NoSuchMethodException rejects the detector; other errors keep the base result.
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
        // Returns null on any failure, including a missing manager. The slot is passed through
        // unchanged as the call's argument.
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

    protected ITelephonyMSim getTelephony(int simIndex) {
        // Looks up the binder once; after a failure the field stays null and the lookup is retried
        // on the next call.
        if (telephonyService == null) {
            try {
                telephonyService = ITelephonyMSim.Stub.asInterface(ServiceManagerProxy
                        .getService("phone_msim"));
            } catch (Throwable e) {
                Object[] details = {tag, "getITelephonyMSim path=",
                        TelephonyHelper.getMsimInterfaceDescriptor(), e};
            }
        }
        return telephonyService;
    }

    @Override
    protected Object getPhoneService(int slotIndex) {
        // getDefault is static and has no parameters, hence the null arrays. slotIndex does not
        // change which manager is returned.
        if (telephonyManager == null) {
            try {
                telephonyManager = ReflectionUtils.invokeStaticDeclared(
                        "android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null,
                        (Class[]) null);
            } catch (Throwable e) {
                Object[] details = {tag, "getMSimTelephonyManager", e};
            }
        }
        return telephonyManager;
    }

    @Override
    protected Object getIccSmsService(int slotIndex) {
        // Same lazy, retry-on-null lookup for MSimSmsManager.
        if (smsManager == null) {
            try {
                smsManager = ReflectionUtils.invokeStaticDeclared(
                        "android.telephony.MSimSmsManager", "getDefault", (Object[]) null,
                        (Class[]) null);
            } catch (Throwable e) {
                Object[] details = {tag, "getmMSimSmsManager", e};
            }
        }
        return smsManager;
    }

    @Override
    protected void initConfig() {
        // First-set values are "0" for SMS and MMS and "1" for calls. The second set is one
        // higher, giving "1" and "2".
        this.msgNetwork1 = "0"; // msg
        this.mmsNetwork1 = "0"; // mms
        this.callNetwork1 = "1"; // call
        this.msgNetwork2 = "1";
        this.mmsNetwork2 = "1";
        this.callNetwork2 = "2";
        this.msgExtraField = "sub_id";
        this.mmsExtraField = "sub_id";
        // Only the call-log extra differs from the sub_id detector; it reads mode_id.
        this.callLogExtraField = "mode_id";
    }

    @Override
    public boolean isSimSlotUsable(int slot) {
        boolean result = false;
        try {
            // Uses the one shared manager; the slot only selects which SIM getSimState reports.
            Object telephonyManager = this.getPhoneService(slot);
            // A null result throws on unboxing and is caught, so the slot reads as unusable. Any
            // state other than SIM_STATE_READY also gives false.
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
        // 0-based to 1-based mapping: 0 gives 1, 1 gives 2. Any other input, such as 4, is
        // returned as is.
        if (index == 0) {
            index = 1;
        } else if (index == 1) {
            index = 2;
        }
        return index;
    }

    @Override
    public int getSimSlotOfMessage(SmsMessage msg) {
        // Every message is reported as coming from slot 0.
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
