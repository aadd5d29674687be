/*
 * Drives a dual-SIM device through reflected multi-SIM classes. MSimTelephonyManager answers
 * per-slot subscriber ID, operator and SIM state; MSimSmsManager is the SMS service; and the
 * phone_msim binder is the SIM manager. Each of the three handles is cached once a lookup returns
 * it, and failures are retried on later calls. probe keeps the base result only when the manager
 * has getSubscriberId(int). initConfig chooses the call log column and slot values from what the
 * call log provider reports.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.provider.CallLog;
import android.telephony.SmsMessage;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ProviderUtils;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.util.ArrayList;

public class MSimSimProvider extends BaseSimDetector {
    private Object msimSmsManager = null;
    private Object msimTelephonyManager = null;
    /**
     * The phone_msim interface, shared by both slots once fetched.
     */
    private ITelephonyMSim phone = null;

    @Override
    protected Object getSimManager(int slot) {
        return lookupMSimPhoneInterface(slot);
    }

    @Override
    public SimInfo probe(Context context, boolean force) {
        // Only a non-null base result is checked further.
        SimInfo probe = super.probe(context, force);
        if (probe != null) {
            try {
                // Only devices whose MSimTelephonyManager has getSubscriberId(int) are handled here
                ReflectionUtils.invokeWithArgs(getPhoneService(0), "getSubscriberId", new Object[]{Integer.valueOf(0)});
            } catch (NoSuchMethodException e) {
                Object[] logArgs = {"detect NoSuchMethodException e=" + e};
                // A missing getSubscriberId(int) rejects this provider so another can be tried;
                // any other throwable keeps the base result.
                return null;
            } catch (Throwable t) {
                Object[] logArgs = {"detect exception e=" + t};
            }
        }
        return probe;
    }

    @Override
    public String getSubscriberId(int slot, Context context) {
        Object phoneService = getPhoneService(slot);
        try {
            // Any throwable, including a null manager or a missing method, yields null instead of
            // propagating.
            return (String) ReflectionUtils.invokeWithArgs(phoneService, "getSubscriberId", new Object[]{Integer.valueOf(slot)});
        } catch (Throwable t) {
            Object[] logArgs = {this.tag, "getIMSI:simSlotPos", slot, t};
            return null;
        }
    }

    protected ITelephonyMSim lookupMSimPhoneInterface(int slot) {
        String logLabel = "getITelephonyMSim path=";
        // The slot is ignored. While the field is null, every call retries the lookup.
        if (this.phone == null) {
            try {
                this.phone = ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getService("phone_msim"));
            } catch (Throwable t) {
                Object[] logArgs = new Object[4];
                logArgs[0] = this.tag;
                logArgs[1] = logLabel;
                logArgs[2] = TelephonyHelper.getMsimInterfaceDescriptor();
                logArgs[3] = t;
            }
        }
        return this.phone;
    }

    @Override
    protected Object getPhoneService(int slot) {
        String logLabel = "getMSimTelephonyManager";
        // Once getDefault returns a manager it is reused for every slot; a failure leaves the
        // field null for a retry.
        if (this.msimTelephonyManager == null) {
            try {
                this.msimTelephonyManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null, (Class[]) null);
            } catch (Throwable t) {
                Object[] logArgs = {this.tag, logLabel, t};
            }
        }
        return this.msimTelephonyManager;
    }

    @Override
    public String getSimOperatorName(int slot) {
        Object phoneService = getPhoneService(slot);
        try {
            // Falls back to the base implementation on any exception, e.g. when the manager lacks
            // getSimOperator(int).
            return (String) ReflectionUtils.invokeWithArgs(phoneService, "getSimOperator", new Object[]{Integer.valueOf(slot)});
        } catch (Exception unused) {
            return super.getSimOperatorName(slot);
        }
    }

    @Override
    protected Object getIccSmsService(int slot) {
        String logLabel = "getmMSimSmsManager";
        // Same caching rule as getPhoneService: only a null field triggers the reflective lookup.
        if (this.msimSmsManager == null) {
            try {
                this.msimSmsManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimSmsManager", "getDefault", (Object[]) null, (Class[]) null);
            } catch (Throwable t) {
                Object[] logArgs = {this.tag, logLabel, t};
            }
        }
        return this.msimSmsManager;
    }

    @Override
    protected void initConfig() {
        // The defaults assume a "simtype" call log column numbering SIMs "1" and "2", while
        // messages and MMS use "sub_id" with "0" and "1".
        this.callLogExtraField = "simtype";
        this.msgExtraField = "sub_id";
        this.mmsExtraField = "sub_id";
        this.callNetwork1 = "1";
        this.callNetwork2 = "2";
        this.msgNetwork1 = "0";
        this.mmsNetwork1 = "0";
        this.msgNetwork2 = "1";
        this.mmsNetwork2 = "1";
        // When hasColumn for "simtype" on the call log returns nonzero, the call log switches to
        // "sub_id" with "0" and "1", matching the message settings.
        if (ProviderUtils.hasColumn(TelephonyHelper.appContext, CallLog.Calls.CONTENT_URI, this.callLogExtraField) != 0) {
            this.callLogExtraField = "sub_id";
            this.callNetwork1 = "0";
            this.callNetwork2 = "1";
        }
    }

    @Override
    public boolean isSimSlotUsable(int slot) {
        Object phoneService = getPhoneService(slot);
        boolean usable = false;
        // A null manager gives false without a call. Any throwable, such as a null result unboxed
        // or a missing method, also gives false.
        if (phoneService != null) {
            try {
                // 5 is TelephonyManager.SIM_STATE_READY
                if (((Integer) ReflectionUtils.invokeWithArgs(phoneService, "getSimState", new Object[]{Integer.valueOf(slot)})).intValue() == 5) {
                    usable = true;
                }
            } catch (Throwable t) {
                Object[] logArgs = {this.tag, "isSimStateIsReady:simSlot", slot, t};
                return false;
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
        if (slot == 0) {
            return 1;
        }
        // Slot 1 maps to 2; any value other than 0 or 1 is returned unchanged.
        return slot == 1 ? 2 : slot;
    }

    @Override
    public int sendMultipartMessage(int slot, String destinationAddress, String scAddress, ArrayList<?> parts, ArrayList<?> sentIntents, ArrayList<?> deliveryIntents) {
        // Returns 0 whatever the arguments.
        return 0;
    }
}
