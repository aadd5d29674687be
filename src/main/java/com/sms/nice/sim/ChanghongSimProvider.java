/*
 * Detects and drives a dual-SIM device through multi-SIM telephony classes reached by reflection.
 * MSimTelephonyManager answers per-slot subscriber ID, operator and SIM state. MSimSmsManager
 * serves as the SMS service, and the phone_msim binder serves as the SIM manager. initConfig tags
 * calls, messages and MMS by "sub_id" with slot values "0" and "1", then applyDeviceOverrides
 * swaps the call log pair on one model. probe accepts the base result only when the manager
 * exposes getSubscriberId(int).
 */
package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsMessage;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.util.ArrayList;

public class ChanghongSimProvider extends BaseSimDetector {
    /**
     * Cached by getIccSmsService after its first successful lookup and null until then.
     */
    private Object msimSmsManager = null;
    /**
     * getPhoneService overwrites this on every call, so it holds the latest lookup result.
     */
    private Object msimTelephonyManager = null;

    @Override
    protected Object getSimManager(int slot) {
        return lookupMSimPhoneInterface(slot);
    }

    /**
     * Runs from initConfig after the default call log values are set, so a match replaces them:
     * slot 0 calls become "1" and slot 1 calls become "0".
     */
    private void applyDeviceOverrides() {
        // On the Changhong C600 the call log SIM values are swapped
        String model = TelephonyHelper.getModel();
        String manufacturer = TelephonyHelper.getManufacturer();
        // If either build string is null, the defaults stay. Both tests are case-insensitive
        // substring matches, e.g. model "ChanghongC600-X" lowercases to "changhongc600-x" and
        // matches.
        if (model != null && manufacturer != null) {
            String modelLower = model.toLowerCase();
            String manufacturerLower = manufacturer.toLowerCase();
            if (manufacturerLower.indexOf("changhong") > -1 && modelLower.indexOf("changhongc600") > -1) {
                this.callNetwork1 = "1";
                this.callNetwork2 = "0";
            }
        }
    }

    @Override
    public SimInfo probe(Context context, boolean strict) {
        // A null base result is returned as is; only a non-null one gets the method check below.
        SimInfo result = super.probe(context, strict);
        if (result != null) {
            try {
                // Only devices whose MSimTelephonyManager has getSubscriberId(int) are handled here
                ReflectionUtils.invokeWithArgs(getPhoneService(0), "getSubscriberId", new Object[]{Integer.valueOf(0)});
            } catch (NoSuchMethodException e) {
                // A missing getSubscriberId(int) rejects this provider. Any other throwable from
                // that call leaves the base result accepted.
                return null;
            } catch (Throwable t) {
            }
        }
        return result;
    }

    @Override
    public String getSubscriberId(int slot, Context context) {
        String subid = null;
        Object mgr = getPhoneService(slot);
        try {
            // Passes the slot as the multi-SIM index. Any throwable is printed, and null is
            // returned.
            subid = (String) ReflectionUtils.invokeWithArgs(mgr, "getSubscriberId", new Object[]{Integer.valueOf(slot)});
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return subid;
    }

    /**
     * The slot is not used. Each call fetches the phone_msim service again and returns null if
     * that throws.
     */
    protected ITelephonyMSim lookupMSimPhoneInterface(int slot) {
        ITelephonyMSim phone = null;
        try {
            phone = ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getService("phone_msim"));
        } catch (Throwable t) {
            Object[] logArgs = {this.tag, "getITelephonyMSim path=", TelephonyHelper.getMsimInterfaceDescriptor(), t};
        }
        return phone;
    }

    @Override
    protected Object getPhoneService(int slot) {
        if (this.msimTelephonyManager == null) {
        }
        try {
            // Runs on every call. If getDefault throws, the previously stored value, possibly
            // null, is returned.
            this.msimTelephonyManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null, (Class[]) null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return this.msimTelephonyManager;
    }

    @Override
    public String getSimOperatorName(int slot) {
        Object mgr = getPhoneService(slot);
        try {
            // Any exception, such as a missing method or a non-String result, falls back to the
            // base implementation.
            return (String) ReflectionUtils.invokeWithArgs(mgr, "getSimOperator", new Object[]{Integer.valueOf(slot)});
        } catch (Exception t) {
            return super.getSimOperatorName(slot);
        }
    }

    @Override
    protected Object getIccSmsService(int slot) {
        // A lookup is made only while the cache is null, so a failed lookup is retried on the next
        // call.
        if (this.msimSmsManager == null) {
            try {
                this.msimSmsManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimSmsManager", "getDefault", (Object[]) null, (Class[]) null);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return this.msimSmsManager;
    }

    @Override
    protected void initConfig() {
        // Calls, messages and MMS all use the "sub_id" column, with slot 0 stored as "0" and slot
        // 1 as "1".
        this.callLogExtraField = "sub_id";
        this.msgExtraField = "sub_id";
        this.mmsExtraField = "sub_id";
        this.callNetwork1 = "0";
        this.callNetwork2 = "1";
        this.msgNetwork1 = "0";
        this.mmsNetwork1 = "0";

        this.msgNetwork2 = "1";
        this.mmsNetwork2 = "1";

        // Must run last, because it overwrites the call log values just set.
        applyDeviceOverrides();
    }

    @Override
    public boolean isSimSlotUsable(int slot) {
        boolean usable = false;
        // A null manager, a missing method, or a null or non-Integer result all give false.
        Object mgr = getPhoneService(slot);
        if (mgr != null) {
            try {
                // 5 is TelephonyManager.SIM_STATE_READY
                if (((Integer) ReflectionUtils.invokeWithArgs(mgr, "getSimState", new Object[]{Integer.valueOf(slot)})).intValue() == 5) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return usable;
    }

    @Override
    public String getSimIdColumn() {
        return "sim_id";
    }

    @Override
    public int getSimSlotOfMessage(SmsMessage smsMessage) {
        // Every message is attributed to slot 0.
        return 0;
    }

    @Override
    public String getSubIdColumn() {
        return null;
    }

    @Override
    public int toSimIndex(Context context, int slot) {
        // Slot 0 maps to 1 and slot 1 to 2; any other value passes through, e.g. -1 stays -1.
        if (slot == 0) {
            return 1;
        }
        if (slot == 1) {
            return 2;
        }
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
