/*
 * Sends SMS through an SmsManager.getDefault overload that takes a RILConstants$SimCardID enum,
 * found by reflection on each send. SIM queries are answered from a cache of two
 * MultiSimTelephonyManager instances. The constructor fills that cache and sets subIdAvailable
 * when the two slots cannot be told apart, which routes getSubscriberId through getSubscriberIdDs.
 * initConfig switches the SMS and MMS extra field to "sim_slot" when the SMS provider reports a
 * "sim_id" column. Slot-usable checks always succeed, and every message is reported as slot 0.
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

public class ReflectiveSimSender extends BaseSimDetector {
    /**
     * Set when either cached manager is null or both slots hold the same object. getSubscriberId
     * then calls getSubscriberIdDs(simPos) on the slot's manager.
     */
    private boolean subIdAvailable = false;

    private boolean simIdAvailable = false;

    /**
     * These are reassigned by each step of sendMultipartMessage and read only within it.
     */
    private Class smsManagerClass;

    private Method getDefaultMethod;

    private Class[] paramTypes;

    private TelephonyManager[] telephonyManagers = null;

    /**
     * tm0 == tm1 also covers both being null. getTelephonyManager(0) here fills the cache that
     * later calls reuse.
     */
    public ReflectiveSimSender() {
        TelephonyManager tm0 = getTelephonyManager(0);
        TelephonyManager tm1 = getTelephonyManager(1);
        if (tm0 == null || tm1 == null || tm0 == tm1) {
            subIdAvailable = true;
        }
        Enum simId0 = getSimIdEnum(0);
        if (simId0 != null && getSimIdEnum(1) != null) {
            simIdAvailable = true;
        }
    }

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
     * With subIdAvailable, reflective errors are logged and give null. The plain getSubscriberId
     * call sits outside the try, so its exceptions reach the caller.
     */
    @Override
    public String getSubscriberId(int simPos, Context context) {
        TelephonyManager tm;
        try {
            tm = getTelephonyManager(simPos);
            if (subIdAvailable) {
                return (String)ReflectionUtils.invokeWithArgs(tm, "getSubscriberIdDs",
                        new Object[] {
                                simPos
                        });
            }
        } catch (Exception e) {
            Logger.logInfo(tag, e.getMessage());
            return null;
        }
        return tm.getSubscriberId();
    }

    /**
     * Position 0 and below read SimId.SIM1, and every other position reads SIM2. A missing class
     * or field is logged and gives null.
     */
    private Enum getSimIdEnum(int simPos) {
        Enum simId = null;
        try {
            if (simPos <= 0) {
                simId = (Enum)ReflectionUtils.getStaticField(
                        "com.android.internal.telephony.PhoneConstants$SimId", "SIM1");
            } else {
                simId = (Enum)ReflectionUtils.getStaticField(
                        "com.android.internal.telephony.PhoneConstants$SimId", "SIM2");
            }
        } catch (Exception e) {
            Logger.logInfo(tag, e.getMessage());
        }
        return simId;
    }

    /**
     * Only position 1 selects "phone2", while 0, negatives and 2 or more select "phone".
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
     * The cache is filled once by MultiSimTelephonyManager.getDefault(0) and (1). The array exists
     * before those calls, so if either throws, the cache stays non-null with unset entries null
     * and is never refilled. Positions at or past its length give null.
     */
    protected TelephonyManager getTelephonyManager(int simPos) {
        if (telephonyManagers == null) {
            try {
                telephonyManagers = new TelephonyManager[2];
                telephonyManagers[0] = (TelephonyManager)ReflectionUtils.invokeStaticWithArgs(
                        "android.telephony.MultiSimTelephonyManager", "getDefault", new Object[] {
                            0
                        });
                telephonyManagers[1] = (TelephonyManager)ReflectionUtils.invokeStaticWithArgs(
                        "android.telephony.MultiSimTelephonyManager", "getDefault", new Object[] {
                            1
                        });
                Object[] logArgs = {
                        tag, "getMSimTelephonyManager", telephonyManagers[0], telephonyManagers[1]
                };
            } catch (Exception e) {
            }
        }
        if ((telephonyManagers != null) && (telephonyManagers.length > simPos)) {
            return telephonyManagers[simPos];
        }
        return null;
    }

    /**
     * Splits on 0, unlike getITelephony, so position 2 gets "isms2" here but "phone" there. Lookup
     * errors are ignored and give null.
     */
    protected ISms getIsmsService(int simPos) {
        ISms sms = null;
        try {
            if (simPos == 0)
                sms = ISms.Stub.asInterface(ServiceManagerProxy
                        .getService("isms"));
            else
                sms = ISms.Stub.asInterface(ServiceManagerProxy
                        .getService("isms2"));
        } catch (Exception e) {
        }
        return sms;
    }

    @Override
    protected void initConfig() {
        callLogExtraField = "sim_id";

        mmsExtraField = "sim_id";
        msgExtraField = "sim_id";

        msgNetwork1 = "0";
        mmsNetwork1 = "0";

        msgNetwork2 = "1";
        mmsNetwork2 = "1";

        callNetwork1 = "0";
        callNetwork2 = "1";

        boolean hasSimIdField = ProviderUtils.hasColumn(TelephonyHelper.appContext,
                Uri.parse("content://sms"), "sim_id") != 0;
        if (hasSimIdField) {
            msgExtraField = "sim_slot";
            mmsExtraField = "sim_slot";
        }
    }

    /**
     * Every position counts as usable, and no SIM state is read.
     */
    @Override
    public boolean isSimSlotUsable(int simPos) {
        return true;
    }

    @Override
    public int sendMultipartMessage(int simPos, String phoneNumber, String scAddress, ArrayList parts,
            ArrayList sentIntents, ArrayList deliveryIntents) {

        // Tries the SimCardID for simPos (ID_ONE for 1, ID_ZERO otherwise), then ID_ONE after any
        // exception, then the plain default SmsManager. A null manager from getDefault throws and
        // moves on to the next step.
        try {
            smsManagerClass = Class.forName("android.telephony.SmsManager");
            paramTypes = new Class[] {
                getSimCardIdClass()
            };

            getDefaultMethod = smsManagerClass.getMethod("getDefault", paramTypes);
            SmsManager smsManager = (SmsManager)getDefaultMethod.invoke(null,
                    getSimCardIdValue(simPos == 1 ? "ID_ONE" : "ID_ZERO"));

            // An exception from the send itself also moves on to the next step, which sends the
            // same parts again.
            smsManager.sendMultipartTextMessage(phoneNumber, scAddress, parts, sentIntents,
                    deliveryIntents);
        } catch (Exception e) {
            // 如果有异常，采用1的卡槽号
            try {
                smsManagerClass = Class.forName("android.telephony.SmsManager");
                paramTypes = new Class[] {
                    getSimCardIdClass()
                };

                getDefaultMethod = smsManagerClass.getMethod("getDefault", paramTypes);
                SmsManager smsManager = (SmsManager)getDefaultMethod.invoke(null,
                        getSimCardIdValue("ID_ONE"));

                smsManager.sendMultipartTextMessage(phoneNumber, scAddress, parts, sentIntents,
                        deliveryIntents);
            } catch (Exception e2) {
                try {
                    // 最后采用默认的发短信方式
                    SmsManager.getDefault().sendMultipartTextMessage(phoneNumber, scAddress, parts,
                            sentIntents, deliveryIntents);
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * Any Throwable while loading the class is swallowed and gives null.
     */
    public static Class getSimCardIdClass() {
        Class simCardIdClass = null;
        try {
            simCardIdClass = Class
                    .forName("com.android.internal.telephony.RILConstants$SimCardID");
        } catch (Throwable t) {
        }
        return simCardIdClass;
    }

    /**
     * Returns the named constant, for example ID_ONE. A missing class gives null, and an unknown
     * name makes Enum.valueOf throw IllegalArgumentException, which is swallowed and also gives
     * null.
     */
    public static Object getSimCardIdValue(String simCardIdStr) {
        Object simCardId = null;
        try {
            Class simCardClass = getSimCardIdClass();
            if (simCardClass != null) {
                @SuppressWarnings("unchecked")
                Enum simIdEnum = Enum.valueOf((Class<Enum>)simCardClass, simCardIdStr);
                simCardId = simIdEnum;
            }
        } catch (Throwable t) {
        }
        return simCardId;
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
