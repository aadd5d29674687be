/*
 * Fits the shared dual-SIM detector to a platform that exposes MSimTelephonyManager and
 * MSimSmsManager, reached by reflection. The base probe result is kept only when a per-slot
 * getSubscriberId exists on the telephony manager. The manager and binder objects are cached in
 * fields on first successful lookup, and every slot query goes through them. The column settings
 * are fixed values that use a sub_id extra for messages, MMS and call logs.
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

public class MSimItelDetector extends BaseSimDetector {

    /**
     * Binder proxy for the "phone_msim" service, created lazily by getTelephony.
     */
    private ITelephonyMSim telephonyService = null;

    /**
     * Cached MSimTelephonyManager instance. It stays null after a failed lookup, so the next call
     * retries.
     */
    private Object telephonyManager = null;

    private Object smsManager = null;

    /**
     * One service instance covers both slots, so simIndex is not used.
     */
    @Override
    protected Object getSimManager(int simIndex) {
        return getTelephony(simIndex);
    }

    @Override
    public SimInfo probe(Context context, boolean recheck) {
        // The base probe runs first, and this override only ever rejects a non-null result.
        SimInfo result = super.probe(context, recheck);

        if (result != null) {
            int simSlotPos = 0;
            int subId = 0;
            // Calls getSubscriberId with argument 0 only to check that the method exists.
            // NoSuchMethodException returns null, and any other error still keeps the base result.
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
        // Null when the manager is missing or the call throws. The slot number is the index handed
        // to the platform method.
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
        // Lazy binder lookup; after a failure the field stays null and the lookup is tried again
        // next time.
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
        // Static no-argument getDefault, so the null arrays. One manager serves every slot, and
        // slotIndex does not affect the lookup.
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
        // Lazily fetches the MSimSmsManager default instance, retrying while the field is null.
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
        // The first set uses "0" for SMS and MMS but "1" for calls; the second set shifts each
        // value up by one, giving "1" and "2".
        this.msgNetwork1 = "0"; // msg
        this.mmsNetwork1 = "0"; // mms
        this.callNetwork1 = "1"; // call
        this.msgNetwork2 = "1";
        this.mmsNetwork2 = "1";
        this.callNetwork2 = "2";
        this.msgExtraField = "sub_id";
        this.mmsExtraField = "sub_id";
        this.callLogExtraField = "sub_id";
    }

    @Override
    public boolean isSimSlotUsable(int slot) {
        boolean result = false;
        try {
            // The slot goes only into the getSimState argument of the shared manager.
            Object telephonyManager = this.getPhoneService(slot);
            // A null return fails on unboxing and is caught, giving false. Only SIM_STATE_READY
            // counts as usable.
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
        // Converts 0-based slots to 1-based indexes, so 0 gives 1 and 1 gives 2. Other values,
        // such as 3, pass through unchanged.
        if (index == 0) {
            index = 1;
        } else if (index == 1) {
            index = 2;
        }
        return index;
    }

    @Override
    public int getSimSlotOfMessage(SmsMessage msg) {
        // All messages are attributed to slot 0.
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
