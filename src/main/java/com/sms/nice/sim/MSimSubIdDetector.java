/*
 * Provides the multi-SIM detector variant that keys SMS, MMS and call-log rows by a sub_id extra.
 * It uses MSimTelephonyManager and MSimSmsManager through reflection, caching each in a field once
 * a lookup succeeds. probe keeps the base result only when the telephony manager offers a
 * getSubscriberId taking a slot. Subscriber ids and SIM states are then read by passing the slot
 * number to that shared manager.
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

public class MSimSubIdDetector extends BaseSimDetector {

    /**
     * Proxy for the "phone_msim" binder, built on the first getSimManager call.
     */
    private ITelephonyMSim telephonyService = null;

    /**
     * Cached MSimTelephonyManager; it stays null after a failed lookup, so later calls try again.
     */
    private Object telephonyManager = null;

    private Object smsManager = null;

    /**
     * The same service serves every slot, so simIndex plays no part.
     */
    @Override
    protected Object getSimManager(int simIndex) {
        return getTelephony(simIndex);
    }

    @Override
    public SimInfo probe(Context context, boolean recheck) {
        // The base probe decides first; the code below can only reject its non-null result.
        SimInfo result = super.probe(context, recheck);

        if (result != null) {
            int simSlotPos = 0;
            int subId = 0;
            // The call with argument 0 only tests that the method exists. A NoSuchMethodException
            // means null; other errors leave the base result in place.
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
        // Null on any failure. The caller's slot value reaches the platform method unchanged.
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
        // Binder lookup done once on success and retried while the field is still null.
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
        // Static parameterless getDefault, so both arrays are null. One manager is returned
        // whatever slotIndex is.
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
        // Lazily fetches MSimSmsManager's default instance, retrying while null.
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
        // SMS and MMS use "0" for the first set and "1" for the second. Calls use "1" and "2".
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
            // The slot is used only as the getSimState argument on the shared manager.
            Object telephonyManager = this.getPhoneService(slot);
            // A null return fails when unboxed and is caught, giving false. Only SIM_STATE_READY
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
        // Turns slot 0 into 1 and slot 1 into 2. Other values, such as -1, are left unchanged.
        if (index == 0) {
            index = 1;
        } else if (index == 1) {
            index = 2;
        }
        return index;
    }

    @Override
    public int getSimSlotOfMessage(SmsMessage msg) {
        // All messages are assigned to slot 0.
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
