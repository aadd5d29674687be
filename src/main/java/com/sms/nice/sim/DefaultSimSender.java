/*
 * Sends through a sendMultipartTextMessage overload found by reflection that takes the slot as its
 * last argument, and picks binder services by slot. Every TelephonyManager-based query goes
 * through getTelephonyManager, which returns null here. As a result getDeviceId and
 * getSubscriberId return null, isSimSlotUsable returns false and getAvailableSimPosList comes back
 * empty.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.dualsim.log.Logger;
import com.sms.nice.telephony.ServiceManagerProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class DefaultSimSender extends BaseSimDetector {
    private TelephonyManager[] telephonyManagers = null;

    @Override
    protected Object getSimManager(int simPos) {
        return getITelephony(simPos);
    }

    @Override
    protected Object getPhoneService(int simPos) {
        return getTelephonyManager(simPos);
    }

    @Override
    protected Object getIccSmsService(int simPos) {
        return getIsmsService(simPos);
    }

    /**
     * Walks slots 0 to getSimCount()-1, keeping each one isSimSlotUsable accepts; an exception for
     * one slot is logged and the walk goes on. A count of 0 or less gives an empty list, and a
     * count of 2 with only slot 1 ready gives [1].
     */
    @Override
    public ArrayList<Integer> getAvailableSimPosList() {
        int simCount = getSimCount();
        ArrayList list = new ArrayList();
        if (0 < simCount) {
            for (int slot = 0;; slot++) {
                if (slot >= simCount)
                    break;
                try {
                    if (isSimSlotUsable(slot))
                        list.add(Integer.valueOf(slot));
                } catch (Exception e) {
                    Logger.logInfo(tag, e.getMessage());
                }
            }
        }
        return list;
    }

    /**
     * Exceptions, including the one raised on a null manager, are logged and give null.
     */
    @Override
    public String getDeviceId(int simPos) {
        String result = null;
        try {
            result = getTelephonyManager(simPos).getDeviceId();
        } catch (Exception e) {
            Logger.logInfo(tag, "getIMEI:" + e.getMessage());
        }
        return result;
    }

    @Override
    public String getSubscriberId(int simPos, Context context) {
        String result = null;
        try {
            result = getTelephonyManager(simPos).getSubscriberId();
        } catch (Exception e) {
            Logger.logInfo(tag, "getIMSI" + e.getMessage());
        }
        return result;
    }

    /**
     * Only position 1 selects "phone2", while 0, negatives and 2 or more select "phone". Lookup
     * errors are not caught here.
     */
    protected ITelephony getITelephony(int simPos) {
        ITelephony phone = null;
        if (simPos == 1)
            phone = ITelephony.Stub.asInterface(ServiceManagerProxy
                    .getService("phone2"));
        else
            phone = ITelephony.Stub.asInterface(ServiceManagerProxy
                    .getService("phone"));
        return phone;
    }

    /**
     * Returns null for every slot, so callers get no per-SIM manager from this class.
     */
    protected TelephonyManager getTelephonyManager(int simPos) {
        return null;
    }

    protected ISms getIsmsService(int simPos) {
        ISms sms = null;
        // Same split as getITelephony: only position 1 uses the second SMS service.
        if (simPos == 1)
            sms = ISms.Stub
                    .asInterface(ServiceManagerProxy.getService("isms2"));
        else
            sms = ISms.Stub
                    .asInterface(ServiceManagerProxy.getService("isms"));
        return sms;
    }

    /**
     * All three extra fields use "sub_id". SMS and MMS number the SIMs "0" and "1", while calls
     * use "1" and "2".
     */
    @Override
    protected void initConfig() {
        msgExtraField = "sub_id";
        mmsExtraField = "sub_id";
        callLogExtraField = "sub_id";

        msgNetwork1 = "0";
        mmsNetwork1 = "0";

        msgNetwork2 = "1";
        mmsNetwork2 = "1";

        callNetwork1 = "1";
        callNetwork2 = "2";
    }

    /**
     * True only for a non-null manager reporting SIM_STATE_READY. A null manager, another state or
     * an exception gives false.
     */
    @Override
    public boolean isSimSlotUsable(int simPos) {
        try {
            TelephonyManager mgr = getTelephonyManager(simPos);
            // 5 is TelephonyManager.SIM_STATE_READY
            if (mgr != null && mgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                return true;
            }
        } catch (Exception ex) {
            Logger.logInfo(tag, ex.getMessage());
        }
        return false;
    }

    /**
     * Returns 0 as soon as the reflective call returns. The send's own outcome is reported only
     * through sentIntents and deliveryIntents.
     */
    @Override
    public int sendMultipartMessage(int simPos, String phoneNumber, String scAddress, ArrayList parts,
            ArrayList sentIntents, ArrayList deliveryIntents) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // Looks up an overload taking a String and an int after the standard five arguments.
            // null goes in the String and simPos in the int. If the overload is missing or the
            // call fails, the error is printed, nothing is sent and -1 is returned.
            Method sendMultipartMethod = smsManager.getClass().getMethod("sendMultipartTextMessage", new Class[] {
                    String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class,
                    String.class, Integer.TYPE
            });
            sendMultipartMethod.invoke(smsManager, new Object[] {
                    phoneNumber, scAddress, parts, sentIntents, deliveryIntents, null,
                    simPos
            });
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    @Override
    public String getSimIdColumn() {
        return "sim_id";
    }

    @Override
    public int getSimSlotOfMessage(SmsMessage message) {
        return 0;
    }

    @Override
    public String getSubIdColumn() {
        return null;
    }

    /**
     * Maps slots 0 and 1 to 1 and 2; other values pass through unchanged.
     */
    @Override
    public int toSimIndex(Context context, int slotId) {
        if (slotId == 0)
            return 1;
        else if (slotId == 1)
            return 2;
    
        return slotId;
    }
}
