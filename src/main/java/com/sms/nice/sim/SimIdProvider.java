/*
 * Provides dual-SIM access for phones that number SIMs by a sim_id column and a
 * PhoneConstants.SimId enum. The constructor fetches per-slot MultiSimTelephonyManager instances
 * once through getSlotManager. When those managers are missing or shared, it switches subscriber
 * lookups to a reflective getSubscriberIdDs(slot) call; it also records whether the SIM1 and SIM2
 * enum constants exist. Phone and SMS stubs come from the phone/phone2 and isms/isms2 services,
 * and sends go through a reflective seven-parameter sendMultipartTextMessage with the slot as the
 * last argument.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.dualsim.log.Logger;
import com.sms.nice.telephony.ProviderUtils;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;
import com.sms.nice.telephony.TelephonyHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SimIdProvider extends  BaseSimDetector {
    @Override
    protected Object getSimManager(int slot)
    {
        return getPhoneStub(slot);
    }

    @Override
    protected Object getPhoneService(int slot)
    {
        return getSlotManager(slot);
    }

    @Override
    protected Object getIccSmsService(int slot) {
        return getSmsStub(slot);
    }

    public SimIdProvider() {
        // A missing manager, or one object shared by both slots, means the managers cannot tell
        // the SIMs apart.
        if ((getSlotManager(0) == null) || (getSlotManager(1) == null) || (getSlotManager(0) == getSlotManager(1)))
        {
            this.useDsSubscriber = true;
        }
        if ((getSimIdEnum(0) != null) && (getSimIdEnum(1) != null))
        {
            this.hasBothSims = true;
        }
    }

    /**
     * These initializers run before the constructor body even though they appear after it, so the
     * constructor's assignments are the ones that remain.
     */
    private boolean useDsSubscriber = false;
    private boolean hasBothSims = false;
    private TelephonyManager[] slotManagers = null;

    private Enum getSimIdEnum(int slot) {
        Object simId = null;
        try
        {
            // Slot 0 and any negative slot map to SIM1, and every other slot maps to SIM2; a
            // failed lookup gives null.
            if (slot <= 0)
                simId = ReflectionUtils.getStaticField("com.android.internal.telephony.PhoneConstants$SimId", "SIM1");
            else
                simId = ReflectionUtils.getStaticField("com.android.internal.telephony.PhoneConstants$SimId", "SIM2");
        } catch (Exception e) {
            Logger.logInfo(this.tag, e.getMessage());
        }

        return (Enum)simId;
    }

    @Override
    public String getSubscriberId(int slot, Context context) {
        String subscriberId = null;
        TelephonyManager telephonyManager;
        try
        {
            telephonyManager = getSlotManager(slot);
            // With useDsSubscriber set, the slot index is passed to getSubscriberIdDs on that
            // slot's manager, and any failure returns null.
            if (this.useDsSubscriber) {
                subscriberId = (String)ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberIdDs", new Object[] { Integer.valueOf(slot) });
                return subscriberId;
            }
        } catch (Exception e) {
            Logger.logInfo(this.tag, e.getMessage());
            return null;
        }

        // This call sits outside the try, so an exception from it reaches the caller.
        subscriberId = telephonyManager.getSubscriberId();
        return subscriberId;
    }

    protected ITelephony getPhoneStub(int slot) {
        return  (slot == 1) ? ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone2")) : ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone"));
    }

    protected TelephonyManager getSlotManager(int slot) {
        TelephonyManager telephonyManager = null;
        // The array is filled only once. If the reflective lookups throw, the array stays
        // allocated with whatever entries were set, and later calls do not retry.
        if (this.slotManagers == null) {
            try {
                this.slotManagers = new TelephonyManager[2];
                this.slotManagers[0] = ((TelephonyManager)ReflectionUtils.invokeStaticWithArgs("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[] { Integer.valueOf(0) }));
                this.slotManagers[1] = ((TelephonyManager)ReflectionUtils.invokeStaticWithArgs("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[] { Integer.valueOf(1) }));
                Object[] logArgs = new Object[4];
                logArgs[0] = this.tag;
                logArgs[1] = "getMSimTelephonyManager";
                logArgs[2] = this.slotManagers[0];
                logArgs[3] = this.slotManagers[1];
            } catch (Exception e) {
            }

        }

        // A slot of 2 or more yields null.
        if ((this.slotManagers != null) && (this.slotManagers.length > slot)) {
            telephonyManager = this.slotManagers[slot];
        }
        else{
            telephonyManager = null;
        }
        return telephonyManager;
    }

    protected ISms getSmsStub(int slot) {
        ISms sms = null;
        try {
            // Slot 0 uses isms, and any other value, negative included, uses isms2; a failed
            // lookup yields null.
            if (slot == 0)
                sms = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms"));
            else{
                sms = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms2"));
            }
        } catch (Exception e) {
        }
        return  sms;
    }
    @Override
    protected void initConfig() {
        msgExtraField = "sim_id";
        mmsExtraField = "sim_id";
        callLogExtraField = "sim_id";
        msgNetwork1 = "0";
        mmsNetwork1 = "0";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork1 = "0";
        callNetwork2 = "1";
        // When hasColumn on the SMS provider returns nonzero for sim_id, messages and MMS switch
        // to the sim_slot column, while the call log keeps sim_id.
        if (ProviderUtils.hasColumn(TelephonyHelper.appContext,Uri.parse("content://sms"), "sim_id")!=0) {
            msgExtraField = "sim_slot";
            mmsExtraField = "sim_slot";
        }
    }

    @Override
    public boolean isSimSlotUsable(int slot)
    {
        // Every slot is reported usable, including one without a SIM.
        return true;
    }

    @Override
    public int  sendMultipartMessage(int slot, String desAddr, String scAddr, ArrayList<?> texts, ArrayList<?> sentIntents, ArrayList<?> deliveryIntents) {
        try {
            SmsManager manager = SmsManager.getDefault();
            Class managerClass = manager.getClass();

            // The String parameter receives null and the slot goes into the int parameter; the
            // method returns 0 on success and -1 on any failure, a missing overload included.
            Method method = managerClass.getMethod("sendMultipartTextMessage",new Class[]{
                    String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, String.class, int.class});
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
        return 0;
    }

    @Override
    public String getSubIdColumn() {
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

};
