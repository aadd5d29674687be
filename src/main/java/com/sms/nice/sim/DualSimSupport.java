/*
 * Adapts a dual-SIM device that reports PhoneFactory.isMultiSim and offers per-slot
 * getDefault(int) factories on SmsManager and TelephonyManager, all reached by reflection.
 * getDualSimProvider runs the detection, which stores the two reflected factory methods in fields.
 * sendMultipartMessage and getSimOperatorName later call those methods with a slot number. Phone
 * and SMS binder interfaces come from the service manager, under second-slot service names when
 * the id is positive. When a reflective call throws, sending, slot checks and operator lookup hand
 * off to the SimInfo from DetectorFactory.getModelDualSim.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.dualsim.DetectorFactory;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 双卡相关支持
 */
public class DualSimSupport extends BaseSimDetector {
    /**
     * Loaded during detection and used there only to look up isMultiSim.
     */
    private Class phoneFactoryClass;
    /**
     * Assigned only by detectDualSim, after the isMultiSim check passes; they stay null until
     * then, so getDualSimProvider has to run before sending or reading operator names.
     */
    private Method smsManagerGetDefault, telephonyManagerGetDefault;
    /**
     * Overwritten on every send with the manager for the requested slot; nothing is reused between
     * calls.
     */
    private SmsManager smsManager;

    public DualSimSupport() {
    }

    @Override
    protected Object getSimManager(int subid) {
        return getPhone(subid);
    }

    @Override
    protected Object getIccSmsService(int subid) {
        return getIsms(subid);
    }

    /**
     * Returns true only if PhoneFactory reports multi-SIM and both getDefault(int) lookups
     * succeed. A missing class or method is printed and gives false, and a field assigned before
     * the failure keeps its value.
     */
    private boolean detectDualSim() {

        try {
            phoneFactoryClass = Class.forName("com.android.internal.telephony.PhoneFactory");
            //非MSim返回
            Method isMultiSimMethod = phoneFactoryClass.getDeclaredMethod("isMultiSim");
            boolean isMultiSim = (Boolean) isMultiSimMethod.invoke(null);
            // On a single-SIM device the factory lookups are skipped, so the method fields keep
            // their earlier values.
            if (!isMultiSim) return false;

            Class smsManagerClass = SmsManager.class;
            smsManagerGetDefault = smsManagerClass.getDeclaredMethod("getDefault", int.class);

            Class telephonyManagerClass = TelephonyManager.class;
            telephonyManagerGetDefault = telephonyManagerClass.getDeclaredMethod("getDefault", int.class);
            DebugLog.warn("ScDualSim success!!!");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Sends through the slot's SmsManager and uses the process default when the slot factory
     * returns null. When smsManagerGetDefault is null, the send is skipped and 0 is still
     * returned. Only an exception routes the send to the model-specific SimInfo, whose result is
     * returned, or -1 when there is none.
     */
    @Override
    public int sendMultipartMessage(int subId, String destinationAddress, String scAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        try {
            if (smsManagerGetDefault != null) {
                smsManager = (SmsManager) smsManagerGetDefault.invoke(null, subId);
                if (smsManager == null) {
                    smsManager = SmsManager.getDefault();
                }
                if (smsManager != null) {
                    smsManager.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
                }
            }
            DebugLog.warn("ScDualSim send SMS success!!!");
        } catch (Exception ex) {
            SimInfo info = DetectorFactory.getModelDualSim();
            if (info != null) {
                return info.sendMultipartMessage(subId, destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
            }
            return -1;
        }
        return 0;
    }

    /**
     * Detection runs on every call, so the reflected fields are refreshed each time; the result is
     * this adapter or null.
     */
    public SimInfo getDualSimProvider() {
        //Dual sim detection..
        if (detectDualSim()) {
            return this;
        }
        return null;
    }


    @Override
    public String getSubscriberId(int subid, Context context) {
        return null;
    }


    /**
     * Any positive id selects the phone2 service, and zero or negative ids select phone. For
     * example, ids 1 and 3 both reach phone2. Lookup errors are printed and give null.
     */
    protected ITelephony getPhone(int subId) {
        ITelephony phone = null;
        try {
            if (subId > 0) {
                phone = ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone2"));
            } else {
                phone = ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return phone;
    }

    /**
     * Same split as getPhone: a positive id uses isms2, any other id uses isms, and a failure
     * yields null.
     */
    protected ISms getIsms(int subId) {
        ISms smsService = null;
        try {
            if (subId > 0) {
                smsService = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms2"));
            } else {
                smsService = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return smsService;
    }

    /**
     * Sets the inherited tag columns: SMS and MMS rows use sub_id and call-log rows use sim_index,
     * with slot values 0 and 1.
     */
    @Override
    protected void initConfig() {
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

    /**
     * Asks the inherited getPhoneService object for getSimState(subId), and only the ready state
     * counts as usable. Any exception defers to the model SimInfo; without one the result is
     * false.
     */
    @Override
    public boolean isSimSlotUsable(int subId) {
        try {
            Object tm = getPhoneService(subId);
            int state = (Integer) ReflectionUtils.invokeWithArgs(tm, "getSimState", new Object[]{subId});
            return (state == TelephonyManager.SIM_STATE_READY);
        } catch (Exception e) {
            SimInfo info = DetectorFactory.getModelDualSim();
            if (info != null) {
                return info.isSimSlotUsable(subId);
            }
        }
        return false;
    }

    /**
     * The carrier comes from the slot's TelephonyManager through the reflected factory. Only a
     * Throwable there, for example invoking a still-null telephonyManagerGetDefault, leads to the
     * model SimInfo and then the base implementation. A null name returned without an exception is
     * passed through.
     */
    @Override
    public String getSimOperatorName(int simSlot) {
        String carrier = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) telephonyManagerGetDefault.invoke(null, simSlot);
            carrier = telephonyManager.getSimOperatorName();
        } catch (Throwable t) {
            if (TextUtils.isEmpty(carrier)) {
                SimInfo info = DetectorFactory.getModelDualSim();
                if (info != null) {
                    carrier = info.getSimOperatorName(simSlot);
                    if (!TextUtils.isEmpty(carrier)) {
                        return carrier;
                    }
                }
            }
            // Reached when there is no model SimInfo or it returned an empty name. An empty string
            // from it is kept, because only null triggers the base lookup.
            if (carrier == null) {
                carrier = super.getSimOperatorName(simSlot);
            }
        }
        return carrier;
    }

    @Override
    public String getSimIdColumn() {
        DebugLog.warn("getSimIDFieldNameInSmsMmsDB!!!");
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
     * Converts 0-based ids to 1-based indices: 0 becomes 1 and 1 becomes 2. Any other value,
     * negatives included, is returned unchanged, so 2 also gives 2.
     */
    @Override
    public int toSimIndex(Context context, int subId) {
        if (subId == 0) {
            return 1;
        } else if (subId == 1) {
            return 2;
        } else {
            return subId;
        }
    }
}
