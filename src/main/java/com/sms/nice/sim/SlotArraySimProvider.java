/*
 * Serves a dual-SIM device where each slot has its own named system service. "phone1" and "phone2"
 * provide the telephony interface and the TelephonyManager, and "isms" and "isms2" provide SMS.
 * Each lookup builds a two-element array on first use and indexes it by slot after that, so no
 * lookup is repeated. initConfig tags calls, messages and MMS by "sim_id" with "0" and "1", and
 * probe comes from the base class unchanged.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.util.ArrayList;

public class SlotArraySimProvider extends BaseSimDetector {
    /**
     * Each array has two entries indexed by slot and is built once.
     */
    private ISms[] smsManagers = null;
    private TelephonyManager[] telephonyManagers = null;
    private ITelephony[] phones = null;

    @Override
    protected Object getSimManager(int slot) {
        return lookupPhoneInterface(slot);
    }

    @Override
    protected Object getPhoneService(int slot) {
        return lookupTelephonyManager(slot);
    }

    @Override
    public Object getIccSmsService(int slot) {
        return lookupSmsInterface(slot);
    }

    @Override
    public String getSubscriberId(int slot, Context context) {
        try {
            // A null manager for the slot throws NullPointerException, which is caught here and
            // yields null.
            return lookupTelephonyManager(slot).getSubscriberId();
        } catch (Throwable t) {
            Object[] logArgs = {this.tag, "getIMSI:simSlotPos", slot, t};
            return null;
        }
    }

    @Override
    public String getSimIdColumn() {
        return "sim_id";
    }

    @Override
    public int getSimSlotOfMessage(SmsMessage smsMessage) {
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
        return slot == 1 ? 2 : slot;
    }

    protected ITelephony lookupPhoneInterface(int slot) {
        if (this.phones == null) {
            // The array is assigned before the lookups. If "phone1" throws, "phone2" is never
            // fetched, both entries stay null, and later calls return them without retrying. A
            // slot outside 0..1 throws ArrayIndexOutOfBoundsException.
            this.phones = new ITelephony[2];
            try {
                this.phones[0] = ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone1"));
                this.phones[1] = ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone2"));
            } catch (Exception unused) {
            }
        }
        return this.phones[slot];
    }

    protected TelephonyManager lookupTelephonyManager(int slot) {
        if (this.telephonyManagers == null) {
            TelephonyManager telephonyManager = null;
            try {
                this.telephonyManagers = new TelephonyManager[2];
                // A result that is not a TelephonyManager throws ClassCastException; the catch
                // below turns it into null while the array stays cached.
                this.telephonyManagers[0] = (TelephonyManager) TelephonyHelper.appContext.getSystemService("phone1");
                this.telephonyManagers[1] = (TelephonyManager) TelephonyHelper.appContext.getSystemService("phone2");
                TelephonyManager[] cachedManagers = this.telephonyManagers;
                // On the first call a negative slot passes this test, so the index throws. The
                // catch returns null, e.g. slot -1 yields null.
                if (cachedManagers != null && cachedManagers.length > slot) {
                    return cachedManagers[slot];
                }
            } catch (Throwable t) {
                return telephonyManager;
            }
        }
        // Later calls read the cached managers
        if (slot >= 0 && this.telephonyManagers.length > slot) {
            return this.telephonyManagers[slot];
        }
        return null;
    }

    public ISms lookupSmsInterface(int slot) {
        if (this.smsManagers == null) {
            // Unlike the TelephonyManager lookup, the slot is not bounds-checked, so it must be 0
            // or 1.
            this.smsManagers = new ISms[2];
            try {
                this.smsManagers[0] = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms"));
                this.smsManagers[1] = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms2"));
            } catch (Exception unused) {
            }
        }
        return this.smsManagers[slot];
    }

    @Override
    protected void initConfig() {
        this.msgExtraField = "sim_id";
        this.mmsExtraField = "sim_id";
        // Calls, messages and MMS all use "sim_id", with slot 0 as "0" and slot 1 as "1".
        this.callLogExtraField = "sim_id";
        this.msgNetwork1 = "0";
        this.mmsNetwork1 = "0";
        this.callNetwork1 = "0";
        this.msgNetwork2 = "1";
        this.mmsNetwork2 = "1";
        this.callNetwork2 = "1";
    }

    @Override
    public boolean isSimSlotUsable(int slot) {
        TelephonyManager telephonyManager = lookupTelephonyManager(slot);
        // 5 is TelephonyManager.SIM_STATE_READY
        if (telephonyManager == null || telephonyManager.getSimState() != 5) {
            // A null manager for the slot also gives false.
            return false;
        }
        return true;
    }

    @Override
    public int sendMultipartMessage(int slot, String destinationAddress, String scAddress, ArrayList<?> parts, ArrayList<?> sentIntents, ArrayList<?> deliveryIntents) {
        // Returns 0 whatever the arguments.
        return 0;
    }
}
