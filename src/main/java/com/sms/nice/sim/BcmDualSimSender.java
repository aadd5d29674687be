/*
 * Sends SMS and answers SIM queries through reflection on devices whose telephony classes take a
 * RILConstants$SimCardID enum. getDualSimHelper runs initDualSim, which stores the ID_ZERO and
 * ID_ONE constants, their toInt values and the SimCardID getDefault overloads of SmsManager and
 * TelephonyManager in static fields. The other methods read those fields, so initDualSim has to
 * succeed first. When a reflective call throws, sending, slot checks and operator lookup pass the
 * work to the helper from DetectorFactory.getModelDualSim.
 */
package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.MmsApp;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.dualsim.DetectorFactory;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class BcmDualSimSender extends BaseSimDetector {
    private SmsManager smsManager;

    /**
     * These are the SimCardID getDefault overloads found by initDualSim. While smsGetDefaultMethod
     * is null, sendMultipartMessage sends nothing.
     */
    private static Method telephonyGetDefaultMethod;
    private static Method smsGetDefaultMethod;

    private static Object simZeroId;
    private static Object simOneId;

    /**
     * These hold the toInt values of the two constants. Slot positions are compared with them, and
     * both stay 0 until initDualSim sets them.
     */
    private static int simZeroIndex;
    private static int simOneIndex;

    private static Method simIdToIntMethod;

    @Override
    protected Object getSimManager(int simPos) {
        return getITelephony(simPos);
    }

    @Override
    protected Object getIccSmsService(int simPos) {
        return getIsmsService(simPos);
    }

    /**
     * All lookups share one try block, so any missing class, method or constant prints the trace
     * and gives false. Fields set before the failure keep their new values.
     */
    private boolean initDualSim() {
        boolean result = true;
        try {
            Class<?> simCardIDClazz = Class
                    .forName("com.android.internal.telephony.RILConstants$SimCardID");
            simIdToIntMethod = simCardIDClazz.getMethod("toInt");
            smsGetDefaultMethod = SmsManager.class.getDeclaredMethod("getDefault", new Class[] {
                simCardIDClazz
            });
            @SuppressWarnings("unchecked")
            Enum simZeroEnum = Enum.valueOf((Class<Enum>)simCardIDClazz, "ID_ZERO");
            simZeroId = simZeroEnum;
            @SuppressWarnings("unchecked")
            Enum simOneEnum = Enum.valueOf((Class<Enum>)simCardIDClazz, "ID_ONE");
            simOneId = simOneEnum;
            // toSimIdInt invokes simIdToIntMethod, so these calls must come after the toInt lookup
            // above.
            simZeroIndex = toSimIdInt(simZeroId);
            simOneIndex = toSimIdInt(simOneId);
            telephonyGetDefaultMethod = TelephonyManager.class.getDeclaredMethod("getDefault",
                    new Class[] {
                        simCardIDClazz
                    });
            DebugLog.warn("BCMDualSim success!!!");
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Uses SmsManager.getDefault when the SimCardID overload yields null. Returns 0 after a send,
     * and also when smsGetDefaultMethod is unset.
     */
    @Override
    public int sendMultipartMessage(int simPos, String phoneNumber, String scAddress, ArrayList parts,
            ArrayList sentIntents, ArrayList deliveryIntents) {
        try {
            if (smsGetDefaultMethod != null) {
                smsManager = (SmsManager)smsGetDefaultMethod.invoke(null,
                        getSimIdEnum(simPos));
                if (smsManager == null)
                    smsManager = SmsManager.getDefault();
                smsManager.sendMultipartTextMessage(phoneNumber, scAddress, parts, sentIntents,
                        deliveryIntents);
                DebugLog.warn("BCMDualSim send SMS success!!!");
            }
        } catch (Exception e) {
            // Any failure, including one from the send itself, hands the whole message to the
            // model-specific helper when one exists, and returns its result; -1 without one.
            SimInfo dualSimHelper = DetectorFactory.getModelDualSim();
            if (dualSimHelper != null)
                return dualSimHelper.sendMultipartMessage(simPos, phoneNumber, scAddress, parts,
                        sentIntents, deliveryIntents);
            return -1;
        }
        return 0;
    }

    /**
     * Redoes the lookups on every call. Null means they failed; otherwise this object serves as
     * its own helper.
     */
    public SimInfo getDualSimHelper() {
        boolean result = initDualSim();
        if (!result)
            return null;
        return this;
    }

    public int getSimZeroIndex() {
        return simZeroIndex;
    }

    public int getSimOneIndex() {
        return simOneIndex;
    }

    /**
     * The zero index is checked first, and positions matching neither index give null. With toInt
     * values 0 and 1, simPos 1 gives simOneId.
     */
    private Object getSimIdEnum(int simPos) {
        if (simPos == getSimZeroIndex())
            return simZeroId;
        else if (simPos == getSimOneIndex())
            return simOneId;
        return null;
    }

    private static int toSimIdInt(Object simId) throws IllegalAccessException,
            InvocationTargetException {
        Object result = simIdToIntMethod.invoke(simId);
        return ((Integer)result).intValue();
    }

    /**
     * Every call returns null, because no subscriber lookup is made here.
     */
    @Override
    public String getSubscriberId(int simPos, Context context) {
        return null;
    }

    /**
     * Any positive position, 2 included, selects "phone2", while 0 and negatives select "phone".
     * Lookup errors are printed and give null.
     */
    protected ITelephony getITelephony(int simPos) {
        ITelephony phone = null;
        try {
            if (simPos > 0)
                phone = ITelephony.Stub.asInterface(ServiceManagerProxy
                        .getService("phone2"));
            else
                phone = ITelephony.Stub.asInterface(ServiceManagerProxy
                        .getService("phone"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    protected ISms getIsmsService(int simPos) {
        ISms sms = null;
        try {
            // Same split as getITelephony: positive positions use the second SMS service.
            if (simPos > 0)
                sms = ISms.Stub.asInterface(ServiceManagerProxy
                        .getService("isms2"));
            else
                sms = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sms;
    }

    /**
     * The call log uses "sim_index" and SMS and MMS use "sub_id". All three use "0" for the first
     * SIM and "1" for the second.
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
     * A state other than 5 returns false at once. Only an exception, such as a null service or a
     * non-Integer result, reaches the model helper, or gives false when there is none.
     */
    @Override
    public boolean isSimSlotUsable(int simPos) {
        try {
            // 5 is TelephonyManager.SIM_STATE_READY
            return ((Integer)ReflectionUtils.invokeWithArgs(getPhoneService(simPos),
                    "getSimState",
                    new Object[] {
                        simPos
                    })).intValue() == 5;
        } catch (Exception e) {

        }

        SimInfo dualSimHelper = DetectorFactory.getModelDualSim();
        if (dualSimHelper != null)
            return dualSimHelper.isSimSlotUsable(simPos);
        else
            return false;

    }

    /**
     * Positions matching neither index get the app's system TelephonyManager through MmsApp.
     * Reflection errors go to the caller.
     */
    public TelephonyManager getTelephonyManager(int simPos)
            throws IllegalAccessException, InvocationTargetException {
        if (simPos == getSimZeroIndex())
            return (TelephonyManager)telephonyGetDefaultMethod
                    .invoke(null, new Object[] {
                        simZeroId
                    });
        else if (simPos == getSimOneIndex())
            return (TelephonyManager)telephonyGetDefaultMethod.invoke(null, new Object[] {
                simOneId
            });
        return (TelephonyManager)MmsApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns getNetworkOperator, the numeric MCC+MNC code, as is, even when empty. After an
     * exception, a non-empty helper answer wins and a helper answer of "" is returned as "". A
     * null answer, or no helper, goes to the base class.
     */
    @Override
    public String getSimOperatorName(int simPos) {
        String result = null;
        try {
            result = getTelephonyManager(simPos).getNetworkOperator();
        } catch (Exception e) {
            e.printStackTrace();
            if (TextUtils.isEmpty(result)) {
                SimInfo dualSimHelper = DetectorFactory.getModelDualSim();
                if (dualSimHelper != null) {
                    result = dualSimHelper.getSimOperatorName(simPos);
                    if (!TextUtils.isEmpty(result))
                        return result;
                }
            }
            if (result == null)
                return super.getSimOperatorName(simPos);
        }
        return result;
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
     * Maps slots 0 and 1 to 1 and 2. Other values pass through, so 2 also gives 2.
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
