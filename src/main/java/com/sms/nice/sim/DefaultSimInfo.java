/*
 * Dual-SIM support over the standard phone system service and SmsManager. Slot-taking variants
 * such as getSubscriberId(int) and getSimState(int) are called by reflection with the 0-based
 * slot. Both managers are fetched once and cached in fields, and any reflective failure becomes
 * null or false rather than an exception. initConfig tells the base to read a sub_id column with
 * values "0" and "1".
 */
package com.sms.nice.sim;

import android.content.Context;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.util.ArrayList;

public class DefaultSimInfo extends BaseSimDetector {
    private Object telephonyService = null;

    @Override
    protected Object getSimManager(int simPos) {
        return this.getTelephonyService(simPos);
    }

    @Override
    protected Object getPhoneService(int simPos) {
        // The lookup repeats only while the field is null, that is, until a non-null manager is
        // obtained.
        if (this.telephonyService == null) {
            try {
                this.telephonyService = TelephonyHelper.appContext.getSystemService("phone");
            } catch (Throwable ex) {
            }
        }

        return this.telephonyService;
    }

    @Override
    public String getSubscriberId(int simPos, Context ctx) {
        String imsi = null;
        Object tm = this.getPhoneService(simPos);

        try {
            // Passes the 0-based slot as is. If the int overload is absent or the call fails, null
            // is returned.
            imsi = (String) ReflectionUtils.invokeWithArgs(tm, "getSubscriberId", new Object[]{Integer.valueOf(simPos)});
        } catch (Throwable ex) {
        }

        return imsi;
    }

    /**
     * The slot is ignored: both slots get the "phone" binder, fetched again on each call.
     */
    protected ITelephony getTelephonyService(int simPos) {
        ITelephony radio = null;

        try {
            String name = "phone";
            IBinder binder = ServiceManagerProxy.getService(name);
            radio = ITelephony.Stub.asInterface(binder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return radio;
    }

    @Override
    public String getSimOperatorName(int simPos) {
        String simOperator = null;
        Object tm = this.getPhoneService(simPos);

        try {
            // Falls back to the base implementation when the reflective call fails with an
            // Exception.
            simOperator = (String) ReflectionUtils.invokeWithArgs(tm, "getSimOperator", new Object[]{Integer.valueOf(simPos)});
        } catch (Exception ex) {
            simOperator = super.getSimOperatorName(simPos);
        }

        return simOperator;
    }

    private Object smsManager = null;

    @Override
    protected Object getIccSmsService(int simPos) {
        // Cached after the first successful lookup. SmsManager.getDefault() takes no slot, so both
        // slots share the same manager.
        if (this.smsManager == null) {
            try {
                this.smsManager = SmsManager.getDefault();
            } catch (Throwable ex) {
            }
        }

        return this.smsManager;
    }

    @Override
    protected void initConfig() {
        this.msgExtraField = "sub_id";
        this.mmsExtraField = "sub_id";
        this.callLogExtraField = "sub_id";
        // Values are 0-based, unlike toSimIndex, which returns 1 and 2.
        String zero = "0";
        String one = "1";
        this.msgNetwork1 = zero;
        this.callNetwork1 = zero;
        this.mmsNetwork1 = zero;
        this.msgNetwork2 = one;
        this.callNetwork2 = one;
        this.mmsNetwork2 = one;
    }

    @Override
    public boolean isSimSlotUsable(int simPos) {
        Object tm = this.getPhoneService(simPos);
        boolean ready = false;

        try {
            int state = ((Integer) ReflectionUtils.invokeWithArgs(tm, "getSimState", new Object[]{Integer.valueOf(simPos)})).intValue();
            // 5 is the value of TelephonyManager.SIM_STATE_READY. Any other state or a failed call
            // leaves ready false.
            ready = state == 5;
        } catch (Exception ex) {
        }

        return ready;
    }

    @Override
    public int sendMultipartMessage(int simPos, String scAddr, String destAddr, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        return -4;
    }

    @Override
    public String getSimIdColumn() {
        return "sim_id";
    }

    @Override
    public int getSimSlotOfMessage(SmsMessage sms) {
        return 0;
    }

    @Override
    public String getSubIdColumn() {
        return null;
    }

    @Override
    public int toSimIndex(Context ctx, int simPos) {
        return simPos == 0 ? 1 : (simPos == 1 ? 2 : simPos);
    }
}
