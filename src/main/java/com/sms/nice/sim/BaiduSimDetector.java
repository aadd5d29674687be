/*
 * Adapts the shared dual-SIM detector to a multi-SIM stack reached through framework classes that
 * are looked up by name and called by reflection. probe keeps the base result only if the MSim
 * telephony manager answers a per-slot getSubscriberId call. Later queries reuse manager objects
 * held in three fields, which start null and are filled on first use. initConfig first sets the
 * per-slot column values to fixed defaults. Where the platform reports SIM ids for slots 0 and 1,
 * it replaces those defaults with the ids.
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

public class BaiduSimDetector extends BaseSimDetector {

    /**
     * Binder proxy for the multi-SIM telephony service, created on the first getSimManager call
     * and reused after that.
     */
    private ITelephonyMSim telephonyService = null;

    /**
     * Result of MSimTelephonyManager.getDefault(), shared by probe, getSubscriberId and
     * isSimSlotUsable. It stays null while the lookup fails, so each later call tries again.
     */
    private Object telephonyManager = null;

    /**
     * Result of MSimSmsManager.getDefault(), filled lazily the same way as telephonyManager.
     */
    private Object smsManager = null;

    /**
     * simIndex is ignored, because the one multi-SIM service answers for every slot.
     */
    @Override
    protected Object getSimManager(int simIndex) {
        return getTelephony(simIndex);
    }

    @Override
    public SimInfo probe(Context context, boolean recheck) {
        // The base probe decides first. This method can only turn a non-null result into null, and
        // never the reverse.
        SimInfo result = super.probe(context, recheck);

        if (result != null) {
            int simSlotPos = 0;
            int subId = 0;
            // Slot 0 is used only as a test target. A missing method rejects the detector, while
            // any other failure from the call still keeps the base result.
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
        // Returns null if the manager could not be obtained or the reflective call throws. The
        // caller's slot value is passed unchanged as the method's argument.
        String subscriberId = null;
        try {
            Object phoneService = getPhoneService(simSlotPos);
            subscriberId = (String) ReflectionUtils.invokeWithArgs(phoneService, "getSubscriberId",
                    new Object[] {simSlotPos});
        } catch (Throwable e) {
            Object[] details = {tag, "getIMSI", simSlotPos, e};
        }
        return subscriberId;
    }

    protected ITelephonyMSim getTelephony(int simIndex) {
        // Looks up the binder registered as "phone_mSim". A failure leaves the field null, so the
        // lookup is tried again on the next call.
        if (telephonyService == null) {
            try {
                telephonyService = ITelephonyMSim.Stub.asInterface(ServiceManagerProxy
                        .getService("phone_mSim"));
            } catch (Throwable e) {
                Object[] details = {tag, "getITelephonyMSim path=",
                        TelephonyHelper.getMsimInterfaceDescriptor(), e};
            }
        }
        return telephonyService;
    }

    @Override
    protected Object getPhoneService(int slotIndex) {
        // getDefault is static and takes no arguments, hence the null argument and type arrays.
        // slotIndex plays no part in the lookup, since one manager serves both slots.
        if (telephonyManager == null) {
            try {
                telephonyManager = ReflectionUtils.invokeStaticDeclared(
                        "android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null,
                        (Class[]) null);
            } catch (Throwable e) {
                Object[] details = {tag, "getMSimTelephonyManager", slotIndex, e};
            }
        }
        return telephonyManager;
    }

    @Override
    protected Object getIccSmsService(int slotIndex) {
        // Same lazy lookup as getPhoneService, here for the multi-SIM SMS manager, and it is
        // retried while the field is null.
        if (smsManager == null) {
            try {
                smsManager = ReflectionUtils.invokeStaticDeclared(
                        "android.telephony.MSimSmsManager", "getDefault", (Object[]) null,
                        (Class[]) null);
            } catch (Throwable e) {
                Object[] details = {tag, "getmMSimSmsManager", slotIndex, e};
            }
        }
        return smsManager;
    }

    @Override
    protected void initConfig() {
        // Defaults: SMS, MMS and call-log rows are all told apart by a sub_id extra, with "0" for
        // the first set and "1" for the second.
        this.msgExtraField = "sub_id";
        this.mmsExtraField = "sub_id";
        this.callLogExtraField = "sub_id";
        this.msgNetwork1 = "0"; // msg
        this.mmsNetwork1 = "0"; // mms
        this.callNetwork1 = "0"; // call
        this.msgNetwork2 = "1"; // msg
        this.mmsNetwork2 = "1"; // mms
        this.callNetwork2 = "1"; // call
        try {
            // Integer.TYPE selects the (Context, int) form of getSIMInfoBySlot. If the returned
            // object's mSimId is 7, for example, all three first-set values become "7".
            Object simInfoObject = ReflectionUtils.invokeStaticDeclared(
                    "android.telephony.BaiduTelephonyUtils$SIMInfo", "getSIMInfoBySlot",
                    new Object[] {
                            TelephonyHelper.appContext, 0
                    }, new Class[] {
                            Context.class, Integer.TYPE
                    });
            // A null SIMInfo keeps the defaults set above.
            if (simInfoObject != null) {
                Long simId = (Long) ReflectionUtils.getFieldValue(simInfoObject, "mSimId");
                String idString = String.valueOf(simId);
                this.msgNetwork1 = idString;
                this.mmsNetwork1 = idString;
                this.callNetwork1 = idString;
            }
        } catch (Exception e) {
            Object[] details = {tag, "init", 0, e};
        }
        try {
            // Runs whatever the first lookup did: queries slot 1 and fills the second set of values
            Object simInfoObject2 = ReflectionUtils.invokeStaticDeclared(
                    "android.telephony.BaiduTelephonyUtils$SIMInfo", "getSIMInfoBySlot",
                    new Object[] {
                            TelephonyHelper.appContext, Integer.valueOf(1)
                    }, new Class[] {
                            Context.class, Integer.TYPE
                    });
            if (simInfoObject2 != null) {
                Long simId2 = (Long) ReflectionUtils.getFieldValue(simInfoObject2, "mSimId");
                String idString2 = String.valueOf(simId2);
                this.msgNetwork2 = idString2;
                this.mmsNetwork2 = idString2;
                this.callNetwork2 = idString2;
            }
        } catch (Throwable throwable) {
            // A failing lookup is swallowed, and the slot-2 values stay at their defaults.
            Object[] details = {tag, "init", 1, throwable};
        }
    }

    @Override
    public boolean isSimSlotUsable(int slot) {
        boolean result = false;
        try {
            // One shared manager is used, and the slot only goes into the getSimState argument.
            Object telephonyManager = this.getPhoneService(slot);
            // A null return unboxes into a NullPointerException, which is caught below, so the
            // slot reads as unusable. Only SIM_STATE_READY gives true.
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
    public String getSimIdColumn() {
        return "sim_id";
    }

    @Override
    public int getSimSlotOfMessage(SmsMessage msg) {
        // Every message is attributed to slot 0, whatever it contains.
        return 0;
    }

    @Override
    public String getSubIdColumn() {
        return null;
    }

    @Override
    public int toSimIndex(Context context, int index) {
        // Maps 0-based slots to 1-based SIM indexes: 0 gives 1 and 1 gives 2. Any other value,
        // such as 2 or -1, comes back unchanged.
        if (index == 0) {
            index = 1;
        } else if (index == 1) {
            index = 2;
        }
        return index;
    }

    @Override
    public int sendMultipartMessage(int slot, String mAddress, String mServiceCenter,
            ArrayList<?> parts, ArrayList<?> deliveryIntents, ArrayList<?> sentIntents) {
        return 0;
    }

}
