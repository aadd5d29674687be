/*
 * Handles dual-SIM sending and status for phones whose SmsManager has a getDefault(int) overload
 * returning a manager bound to one subscription. getIfAvailable resolves that overload and the
 * five-parameter sendMultipartTextMessage into static fields. sendMultipartMessage then picks the
 * manager for the requested subscription and sends through it. Slot readiness and operator name
 * are read reflectively from the base-class phone service with the slot index as argument, and
 * binder stubs for the phone and SMS services are looked up by slot.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class XiaomiDualSimSender extends BaseSimDetector {
    /**
     * Holds the manager bound to the subscription of the latest send; it is replaced on every
     * send.
     */
    private Object smsManagerInstance;
    /**
     * Static, so a successful initReflection on any instance makes these methods available to all
     * instances.
     */
    private static Method getDefaultMethod;
    protected static Method sendMethod;

    @Override
    protected Object getSimManager(int slot) {
        return getPhoneStub(slot);
    }
    @Override
    protected Object getIccSmsService(int slot) {
        return getSmsStub(slot);
    }

    private boolean initReflection()
    {
        try {
            Class smsManagerClass = Class.forName("android.telephony.SmsManager");
            // getDeclaredMethod looks only at methods declared on SmsManager itself, and
            // setAccessible is applied to the send method alone.
            getDefaultMethod = smsManagerClass.getDeclaredMethod("getDefault", int.class);
            sendMethod =smsManagerClass.getDeclaredMethod("sendMultipartTextMessage", String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class);
            sendMethod.setAccessible(true);
            DebugLog.warn("QualcommDualSimForXiaoMi success!!!");

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public int sendMultipartMessage(int subId, String destAddress, String scAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents)
    {
        try {
            if (getDefaultMethod != null) {
                // The subscription id selects the manager that the message goes through.
                this.smsManagerInstance = getDefaultMethod.invoke(null, subId);
                sendMethod.invoke(this.smsManagerInstance, new Object[] { destAddress, scAddress, parts, sentIntents, deliveryIntents });
            }
            DebugLog.warn("QualcommDualSim 2 send SMS success!!!");
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    public SimInfo getIfAvailable() {
        XiaomiDualSimSender result = this;
        // This instance is returned only when both lookups succeed; otherwise the result is null.
        if (!initReflection())
            result = null;

        return result;
     }

    @Override
    public String getSubscriberId(int slot, Context context)
    {
        return null;
    }

    // maps slot index 0/1 to subscription id 1/2
    @Override
    public int toSimIndex(Context context, int slot)
    {
        int simIndex = slot;
        if (slot == 0)
            simIndex = 1;
        else if (slot == 1)
            simIndex = 2;
        return simIndex;
    }
    /**
     * Positive slots use phone2 and all others use phone; failures are printed and yield null.
     */
    protected ITelephony getPhoneStub(int slot) {
        ITelephony phoneService = null;
        try {
            if (slot > 0)
                phoneService = ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone2"));
            else
                phoneService = ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneService;
    }
    protected ISms getSmsStub(int slot) {
        ISms smsService = null;
        try
        {
            if (slot > 0)
                smsService = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms2"));
            else
                smsService = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return smsService;
    }

    @Override
    protected void initConfig() {
        // Messages and MMS are keyed by sub_id and calls by sim_index, with slot values 0 and 1
        // throughout.
        callLogExtraField = "sim_index";
        msgExtraField = "sub_id";
        mmsExtraField = "sub_id";
        msgNetwork1 = "0";
        mmsNetwork1 = "0";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork1 = "0";
        callNetwork2 = "1";
    }

    @Override
    public boolean isSimSlotUsable(int slot)
    {
        try {
            boolean usable = false;
            // Reads getSimState(slot) from the object that getPhoneService returns; any failure, a
            // null service included, counts as not usable.
            int simState = ((Integer)ReflectionUtils.invokeWithArgs(getPhoneService(slot), "getSimState", new Object[] { Integer.valueOf(slot) })).intValue();
            // 5 is the "SIM ready" state
            if (simState == TelephonyManager.SIM_STATE_READY) {
                usable = true;
            }
            return usable;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public String getSimOperatorName(int slot) {
        String operator = null;
        Object phoneService = getPhoneService(slot);

        try
        {
            // Failures are ignored and leave operator null, which hands the lookup to the base
            // class.
            operator = (String)ReflectionUtils.invokeWithArgs(phoneService, "getSimOperator", new Object[] { Integer.valueOf(slot) });
        }
        catch (Exception e)
        {
        }
        if (operator == null) {
            operator = super.getSimOperatorName(slot);
        }
        return operator;
    }

    @Override
    public String getSimIdColumn() {
        DebugLog.warn("getSimIDFieldNameInSmsMmsDB!!!");
        return "sim_id";
    }

    @Override
    public int getSimSlotOfMessage(SmsMessage sms) {
        // Every message is attributed to slot 0.
        return 0;
    }

    @Override
    public String getSubIdColumn() {
        return null;
    }
}
