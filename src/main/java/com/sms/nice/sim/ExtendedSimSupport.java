/*
 * Adapts devices whose TelephonyManager has hidden second-card variants, getSubscriberId and
 * getITelephonyExtend, called by reflection with the argument 2. Slot 0 goes through
 * TelephonyHelper's ordinary accessors instead. Whether a non-primary slot is present depends on
 * whether a subscriber id can be read: getAvailableSimPosList and isSimSlotUsable both rely on
 * getSubscriberId. Those paths read TelephonyHelper.appContext, so it must be set first.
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
import com.sms.nice.telephony.TelephonyHelper;

import java.util.ArrayList;

public class ExtendedSimSupport extends BaseSimDetector {
    private final String receivedAction = "android.provider.Telephony.SMS_RECEIVED2";

    public ExtendedSimSupport() {
    }

    @Override
    public Object getSimManager(int subId) {
        return getPhoneExtend(subId);
    }


    @Override
    public Object getIccSmsService(int subId) {
        return getIsms(subId);
    }

    /**
     * Scans positions from 0 up to the inherited getSimCount() and keeps those that have a
     * non-null subscriber id. For example, a count of 2 where only slot 0 is readable gives [0].
     */
    @Override
    public ArrayList<Integer> getAvailableSimPosList() {
        ArrayList<Integer> simPosList = new ArrayList<Integer>();
        int simCount = getSimCount();
        for (int simPos = 0; simPos < simCount; simPos++) {
            if (this.getSubscriberId(simPos, TelephonyHelper.appContext) != null) {
                simPosList.add(simPos);
            }
        }
        return simPosList;
    }

    /**
     * Ids -1 and 0 both read the primary card through TelephonyHelper. Id 1 calls the hidden
     * getSubscriberId with an Integer argument of 2, and any other id returns null. Reflection
     * failures are printed and leave null.
     */
    @Override
    public String getSubscriberId(int subId, Context context) {
        String imsi = null;
        switch (subId) {
            case -1:
            case 0:
                imsi = TelephonyHelper.getSubscriberId();
                break;
            case 1:
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                try {
                    imsi = (String) ReflectionUtils.invokeDeclared(tm,
                            "getSubscriberId", new Class[]{Integer.class}, new Object[]{2});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return imsi;
    }

    /**
     * Slot 0 uses TelephonyHelper.getTelephony(), and slot 1 asks for getITelephonyExtend(2) by
     * reflection. Other ids, and failures of the reflective call, return null.
     */
    public ITelephony getPhoneExtend(int subid) {
        ITelephony phone = null;
        if (subid == 0) {
            phone = TelephonyHelper.getTelephony();
        } else if (subid == 1) {
            TelephonyManager tm = (TelephonyManager) TelephonyHelper.appContext.getSystemService(Context.TELEPHONY_SERVICE);


            try {
                phone = (ITelephony) ReflectionUtils.invokeDeclared(tm,
                        "getITelephonyExtend", new Class[]{Integer.class}, new Object[]{2});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return phone;
    }

    /**
     * Zero maps to isms and every other id, negatives included, to isms2. Any Throwable is printed
     * and gives null.
     */
    public ISms getIsms(int subid) {
        try {
            String name = subid == 0 ? "isms" : "isms2";
            return ISms.Stub.asInterface(ServiceManagerProxy.getService(name));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * SMS and call records use the 1-based values 1 and 2 under mode and mode_id, and MMS shares
     * the SMS column. The MMS network values are not assigned here and keep what the base class
     * holds.
     */
    @Override
    public void initConfig() {
        callLogExtraField = "mode_id";
        msgExtraField = "mode";
        mmsExtraField = msgExtraField;
        msgNetwork1 = "1";
        msgNetwork2 = "2";
        callNetwork1 = "1";
        callNetwork2 = "2";
    }

    /**
     * Slot 0 uses the public SIM state check. Any other id counts as usable when a subscriber id
     * can be read. Id -1 takes that branch and reads the primary card's id, while ids above 1 are
     * false because getSubscriberId returns null for them.
     */
    @Override
    public boolean isSimSlotUsable(int subId) {
        boolean b = false;
        Context context = TelephonyHelper.appContext;
        if (subId == 0) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int sim_state = telephonyManager.getSimState();
            b = TelephonyManager.SIM_STATE_READY == (sim_state);
        } else {
            String iccid = this.getSubscriberId(subId, context);
            if (iccid != null) {
                b = true;
            } else {
                b = false;
            }
        }
        return b;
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
     * Maps 0 to 1 and 1 to 2, and returns every other id unchanged.
     */
    @Override
    public int toSimIndex(Context context, int subId) {
        int simIndex = subId;
        if (subId == 0) {
            simIndex = 1;
        } else if (subId == 1) {
            simIndex = 2;
        }
        return simIndex;
    }

    @Override
    public int sendMultipartMessage(int subId, String destinationAddress, String scAddress, ArrayList<?> parts, ArrayList<?> sentIntents, ArrayList<?> deliveryIntents) {
        return 0;
    }

}
