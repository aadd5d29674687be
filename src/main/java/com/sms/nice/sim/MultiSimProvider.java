/*
 * Supplies dual-SIM access for devices that reach their second SIM through a second "phone"
 * service or through a per-slot TelephonyManager found by reflection. getSlotManager refills a
 * two-entry TelephonyManager array on every call. It tries getSystemService first, then
 * MultiSimTelephonyManager.getDefault, then TelephonyManager getFirst/getSecondary, and after each
 * failure checkDuplicateSims decides whether to go on. Device id, subscriber id and slot readiness
 * are all read from that array. initConfig picks the SMS, MMS and call-log column names and slot
 * values by probing provider columns and the device model, and the constructor turns the chosen
 * names into flags.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.dualsim.log.Logger;
import com.sms.nice.telephony.ProviderUtils;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;
import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MultiSimProvider extends  BaseSimDetector {
    @Override
    protected Object getSimManager(int slot)
    {
        return getPhoneStub(slot);
    }

    /**
     * Set in the constructor and in initConfig to record which column identifies the SIM in the
     * SMS and call-log providers.
     */
    private boolean bandSupported = false;
    private boolean simIdSupported = false;
    private boolean simSlotSupported = false;
    /**
     * Index 0 and 1 hold the managers for the two slots; the array is allocated on the first
     * getSlotManager call and both entries are refilled on every call.
     */
    private TelephonyManager[] slotManagers = null;
    /**
     * Counts checkDuplicateSims calls; starting at -1 makes the first call bring it to 0.
     */
    private int retryCount = -1;

    @Override
    protected Object getPhoneService(int slot)
    {
        return getSlotManager(slot);
    }

    public MultiSimProvider() {
        // Field initializers run after the superclass constructor, so these flags start false here
        // and are set only from the column names the extra fields hold at this point. sim_slot and
        // band are both matched against msgExtraField, and sim_id against callLogExtraField.
        if (("sim_slot".equals(msgExtraField))) {
            simSlotSupported = true;
        }

        if (("sim_id".equals(callLogExtraField))) {
            simIdSupported = true;
        }
        if (("band".equals(msgExtraField))) {
            bandSupported = true;
        }
    }

    /**
     * Returns "" both for a null id and when the call throws, a null manager included, so callers
     * can compare results with equals without a null check.
     */
    private String getDeviceIdOf(TelephonyManager telephonyManager) {
        String deviceId = "";
        try {
            deviceId = telephonyManager.getDeviceId();
            if (deviceId == null) {
                deviceId = "";
            }
            return deviceId;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return deviceId;
    }

    // clears both managers when they are missing or point to the same SIM
    private boolean checkDuplicateSims()
    {
        this.retryCount += 1;
        boolean distinct = true;
        // Identical instances and equal device ids both count as one SIM. When the identity check
        // has just nulled both entries, getDeviceIdOf returns "" for each, so the id check matches
        // as well and the method reports false.
        if ((this.slotManagers[0] != null) && (this.slotManagers[1] != null)) {
            if (this.slotManagers[0] == this.slotManagers[1]) {
                this.slotManagers[1] = null;
                this.slotManagers[0] = null;
            }
            if (getDeviceIdOf(this.slotManagers[0]).equals(getDeviceIdOf(this.slotManagers[1]))) {
                this.slotManagers[1] = null;
                this.slotManagers[0] = null;
                distinct = false;
            }
        }
        else {
            // A missing manager in either slot counts as a failure, so getSlotManager moves on to
            // its next lookup strategy.
            this.slotManagers[1] = null;
            this.slotManagers[0] = null;
            distinct = false;
        }

        return distinct;
    }

    @Override
    public SimInfo probe(Context context, boolean force)
    {
        SimInfo provider = this;
        String model = TelephonyHelper.getModel().toLowerCase();
        if (model != null) {
            // Models containing i779 or w999 are accepted without the base-class probe, i889
            // models are rejected, and every other model defers to super.probe.
            if ((model.indexOf("i779") > -1) || (model.indexOf("w999") > -1)) {
                return provider;
            }
            if (model.indexOf("i889") > -1) {
                return null;
            }
        }
        provider = super.probe(context,force);
        return provider;
    }

    @Override
    public ArrayList<Integer> getAvailableSimPosList() {
        String model = TelephonyHelper.getModel();
        ArrayList simPosList = null;
        if (model != null) {
            model = model.toLowerCase();
            // Only models containing 9502 build the list here. Each slot below getSimCount is kept
            // when isSimSlotUsable agrees, and a slot whose check throws is logged and left out.
            // An empty list is still non-null, so the base list is never consulted for these
            // models.
            if (model.indexOf("9502") > -1) {
                int simCount = getSimCount();
                simPosList = new ArrayList();
                for (int slot = 0; slot < simCount; slot++) {
                    try
                    {
                        if (isSimSlotUsable(slot)) {
                            simPosList.add(slot);
                        }
                    } catch (Exception ex) {
                        Logger.logInfo(this.tag, ex.getMessage());
                    }
                }

            }

        }

        if (simPosList == null) {
            simPosList = super.getAvailableSimPosList();
        }

        return simPosList;
    }

    @Override
    public String getDeviceId(int slot) {
        // Unlike getSubscriberId, this method turns both a null id and a failure into "".
        String deviceId = "";
        try {
            deviceId = getSlotManager(slot).getDeviceId();
            if (deviceId == null) {
                deviceId = "";
            }
            return deviceId;
        } catch (Exception e) {
            Logger.logInfo(this.tag, e.getMessage());
        }

        return deviceId;
    }

    @Override
    public String getSubscriberId(int slot, Context context) {
        String subscriberId = null;
        try {
            // A non-null id is returned as is and a null id becomes "". A failure returns null;
            // for example, slot 2 gets a null manager and the resulting exception is caught.
            subscriberId = getSlotManager(slot).getSubscriberId();
            if (subscriberId != null)
                return subscriberId;
        }
        catch (Exception e)
        {
            Logger.logInfo(this.tag, e.getMessage());
            return subscriberId;
        }
        return "";
    }

    protected ITelephony getPhoneStub(int slot) {
        // Slot 1 maps to the phone2 service, and every other slot value, negative ones included,
        // maps to phone.
        ITelephony phone = (slot == 1) ? ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone2")) : ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone"));
        return phone;
    }

    protected TelephonyManager getSlotManager(int slot)
    {
        // The array is created only once, but both entries are looked up again on each call.
        if (this.slotManagers == null) {
            this.slotManagers = new TelephonyManager[2];
        }
        try {
            this.slotManagers[0] = (TelephonyManager)TelephonyHelper.appContext.getSystemService("phone");
            this.slotManagers[1] = (TelephonyManager)TelephonyHelper.appContext.getSystemService("phone2");
            // A missing second manager is treated as a failed lookup, so control jumps to the
            // reflective fallbacks.
            if (this.slotManagers[1] == null) {
                throw new IllegalStateException("phone2");
            }
        } catch (Exception e) {
            // Each fallback runs only when checkDuplicateSims reports the current pair as missing
            // or duplicated; a distinct pair is kept as found.
            if (!checkDuplicateSims()) {
                try {
                    this.slotManagers[0] = ((TelephonyManager)ReflectionUtils.invokeStaticWithArgs("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[] { Integer.valueOf(0) }));
                    this.slotManagers[1] = ((TelephonyManager)ReflectionUtils.invokeStaticWithArgs("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[] { Integer.valueOf(1) }));
                } catch (Exception e2) {
                    if (!checkDuplicateSims()) {
                        try {
                            this.slotManagers[0] = ((TelephonyManager)ReflectionUtils.invokeStaticNoArgs("android.telephony.TelephonyManager", "getFirst"));
                            // getFirst may return null, in which case getDefault supplies slot 0.
                            if (this.slotManagers[0] == null) {
                                this.slotManagers[0] = ((TelephonyManager)ReflectionUtils.invokeStaticNoArgs("android.telephony.TelephonyManager", "getDefault"));
                            }
                            this.slotManagers[1] = ((TelephonyManager)ReflectionUtils.invokeStaticNoArgs("android.telephony.TelephonyManager", "getSecondary"));
                        } catch (Exception e3) {
                            Logger.logInfo(this.tag, e3.getMessage());
                            // On failure only slot 1 is cleared; slot 0 keeps whatever the last
                            // step assigned.
                            this.slotManagers[1] = null;
                        }
                    }
                }
            }
        }
        // A slot of 2 or more yields null instead of an index error.
        return (((this.slotManagers != null) && (this.slotManagers.length > slot)) ? this.slotManagers[slot] : null);
    }

    @Override
    protected void initConfig() {
        // The defaults key SMS and MMS by the phonetype column with values 0 and 1, and the call
        // log by simnum with values 1 and 2.
        callLogExtraField = "simnum";
        msgExtraField = "phonetype";
        mmsExtraField = "phonetype";
        msgNetwork1 = "0";
        mmsNetwork1 = "0";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork1 = "1";
        callNetwork2 = "2";
        String model;
        // When hasColumn returns nonzero for phonetype, SMS and MMS switch to the sim_slot column.
        // A zero result for band only leaves bandSupported set, because msgExtraField is
        // reassigned to sim_slot right after.
        if (ProviderUtils.hasColumn(TelephonyHelper.appContext, Telephony.Sms.CONTENT_URI,"phonetype")!=0)
        {
            if (ProviderUtils.hasColumn(TelephonyHelper.appContext, Telephony.Sms.CONTENT_URI,"band")==0) {
                msgExtraField = "band";
                this.bandSupported = true;
            }
            msgExtraField = "sim_slot";
            mmsExtraField = "sim_slot";
            this.simSlotSupported = true;
        }
        model = TelephonyHelper.getModel();
        model = model.toLowerCase();
        Uri callLogUri = CallLog.Calls.CONTENT_URI;
        // For g900, gt-i9152 and sm-n910 models whose call log gives a zero hasColumn result for
        // sim_id, the call log is keyed by sim_id with values 0 and 1 instead of simnum.
        if (((model.indexOf("g900") > 0) || ((model.indexOf("gt-i9152") >= 0) ||
                (model.indexOf("sm-n910") >= 0))) &&
                (ProviderUtils.hasColumn(TelephonyHelper.appContext, callLogUri, "sim_id")==0)) {

            callLogExtraField = "sim_id";
            callNetwork1 = "0";
            callNetwork2 = "1";
            this.simIdSupported = true;
        }
    }

    @Override
    public boolean isSimSlotUsable(int slot) {
        TelephonyManager telephonyManager = getSlotManager(slot);
        boolean usable = false;
        if (telephonyManager != null) {
            // 5 is the "SIM ready" state
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                usable = true;
            }
        }

        // When no manager exists or its state is not ready, the reflective isIccCardReady call
        // decides; if that call fails too, the slot is reported unusable.
        if (!usable) {
            try {
                usable = ((Boolean)ReflectionUtils.invokeNoArgs(telephonyManager, "isIccCardReady")).booleanValue();
            } catch (Exception e) {
                Logger.logInfo(this.tag, e.getMessage());
            }

        }

        return usable;
    }

    @Override
    public int  sendMultipartMessage(int slot, String desAddr, String scAddr, ArrayList<?> texts, ArrayList<?> sentIntents, ArrayList<?> deliveryIntents) {
        try {
            SmsManager manager = SmsManager.getDefault();
            Class managerClass = manager.getClass();

            // getMethod finds only public methods. If the runtime SmsManager class lacks this
            // seven-parameter overload, the exception lands in the catch and -1 is returned.
            Method method = managerClass.getMethod("sendMultipartTextMessage",new Class[]{
                    String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, String.class, int.class});
            // The extra String parameter receives null and the slot goes into the int parameter; 0
            // is returned once the invoke completes without throwing.
            method.invoke(manager, desAddr, scAddr, texts, sentIntents, deliveryIntents, null,slot);
        }
        catch (Exception e) {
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
    public int getSimSlotOfMessage(SmsMessage sms) {
        // Every message is attributed to slot 0.
        return 0;
    }

    @Override
    public String getSubIdColumn() {
        // This device family reports no subscription-id column.
        return null;
    }

    // maps slot index 0/1 to subscription id 1/2
    @Override
    public int toSimIndex(Context context, int slot)
    {
        // Slots other than 0 and 1 pass through unchanged; for example, 2 stays 2.
        int simIndex = slot;
        if (slot == 0)
            simIndex = 1;
        else if (slot == 1)
            simIndex = 2;
        return simIndex;
    }

};
