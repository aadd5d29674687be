package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.dualsim.DetectorFactory;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Dual-SIM detector that sends through MSimSmsManager and reads through MSimTelephonyManager, both
 * looked up by name. It can send only after getIfAvailable has resolved them.
 */
public class QualcommDualSimSender extends BaseSimDetector {
    private Class smsManagerClass;
    private Class telephonyManagerClass;
    private Method sendMultipartMethod;
    private Method getDefaultMethod;

    @Override
    protected Object getSimManager(int paramInt)
    {
        return getPhoneStub(paramInt);
    }

    @Override
    protected Object getIccSmsService(int paramInt) {
        return getSmsStub(paramInt);
    }

    /**
     * Resolves the MSim classes and methods by reflection. If any lookup throws, it returns false,
     * and fields resolved before the failure keep their values.
     */
    private boolean initReflection()
    {
        try {
            this.smsManagerClass = Class.forName("android.telephony.MSimSmsManager");
            this.telephonyManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
            // getMethod needs an exact match. The last parameter is primitive int, the
            // subscription, not Integer.
            Class[] paramArrayOfClass = { String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, Integer.TYPE };
            this.getDefaultMethod = this.smsManagerClass.getMethod("getDefault", new Class[0]);
            this.sendMultipartMethod = this.smsManagerClass.getMethod("sendMultipartTextMessage", paramArrayOfClass);
            DebugLog.warn("QualcommDualSim success!!!");

            return true;
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        return false;
    }

    @Override
    public int sendMultipartMessage(int subId, String destAddress, String scAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        try {
            this.sendMultipartMethod.invoke(getDefaultSmsManager(), destAddress, scAddress, parts, sentIntents, deliveryIntents, Integer.valueOf(subId));
            DebugLog.warn("QualcommDualSim send SMS success!!!");
        }
        catch (Exception localException) {
            SimInfo localSimDetector = DetectorFactory.getModelDualSim();
            if (localSimDetector != null) {
                localSimDetector.sendMultipartMessage(subId, destAddress, scAddress, parts, sentIntents, deliveryIntents);
            }
        }

        return 0;
    }

    /**
     * getDefault is static, so the receiver is null. On failure this returns null; invoking the
     * send method on a null receiver then throws, which sends sendMultipartSms down its fallback
     * path.
     */
    public Object getDefaultSmsManager() {
        Object defaultSmsManager = null;
        try {
            defaultSmsManager = this.getDefaultMethod.invoke(null, new Object[0]);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
        }
        return defaultSmsManager;
    }

    /**
     * Returns this when reflection setup succeeds and null otherwise, so the caller can move on to
     * another candidate.
     */
    public SimInfo getIfAvailable() {
        QualcommDualSimSender localSender = this;

        if (!initReflection()) {
            localSender = null;
        }

        return localSender;
    }

    @Override
    public String getSubscriberId3(int paramInt, Context paramContext)
    {
        return null;
    }

    // maps slot index 0/1 to subscription id 1/2
    @Override
    public int toSimIndex(Context paramContext, int paramInt)
    {
        int i = paramInt;
        if (paramInt == 0)
            i = 1;
        else if (paramInt == 1)
            i = 2;
        return i;
    }

    /**
     * Slot 0 and negative values use the "phone" service, and any positive slot uses "phone2". A
     * failed lookup gives null.
     */
    protected ITelephony getPhoneStub(int paramInt) {
        ITelephony localObject = null;
        try
        {
            if (paramInt > 0)
                localObject = ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone2"));
            else
                localObject = ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone"));
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return localObject;
    }

    private Object cachedTelephonyManager;
    @Override
    protected Object getPhoneService(int paramInt)
    {
        // Caches the MSimTelephonyManager singleton, which is the same for every paramInt. While
        // the lookup fails, the field stays null and the next call tries again.
        if (cachedTelephonyManager == null)
            try
            {
                cachedTelephonyManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null, (Class[]) null);
            }
            catch (Throwable localThrowable)
            {
                Object[] arrayOfObject = { this.tag, "getMSimTelephonyManager", localThrowable };
            }
        return cachedTelephonyManager;
    }

    /**
     * Same slot rule as getPhoneStub, using the "isms" and "isms2" services.
     */
    protected ISms getSmsStub(int paramInt) {
        ISms localObject = null;
        try
        {
            if (paramInt > 0)
                localObject = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms2"));
            else
                localObject = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms"));
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return localObject;
    }
    /**
     * Slots are numbered 0 and 1 in messages, MMS and the call log. Messages and MMS are tagged
     * through sub_id, calls through sim_index.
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
     * A slot counts as usable when getSimState for it returns 5. The DetectorFactory model
     * detector decides only when the reflective call throws; with no such detector the answer is
     * false.
     */
    @Override
    public boolean isSimSlotUsable(int paramInt)
    {
        try
        {
            boolean bool = false;
            int i = ((Integer)ReflectionUtils.invokeWithArgs(getPhoneService(paramInt), "getSimState", new Object[] { Integer.valueOf(paramInt) })).intValue();
            // 5 is the "SIM ready" state
            if (i == 5) {
                bool = true;
            }
            return bool;
        } catch (Exception localException) {
        }
        SimInfo localSimDetector = DetectorFactory.getModelDualSim();
        if (localSimDetector != null) {
            boolean bool = localSimDetector.isSimSlotUsable(paramInt);
            return bool;
        }

        return false;
    }

    @Override
    public String getSimOperatorName(int paramInt) {
        String str = null;
        Object localObject = getPhoneService(paramInt);
        try
        {
            Class[] paramArrayOfClass = { Integer.TYPE };
            // telephonyManagerClass is set only by initReflection. Any failure here moves on to
            // the getSimOperator path.
            Method networkOperator = this.telephonyManagerClass.getMethod("getNetworkOperator", paramArrayOfClass);
            str = invokeStringMethod(networkOperator, localObject, paramInt);
        }
        catch (Exception localException1)
        {
            try
            {
                str = (String)ReflectionUtils.invokeWithArgs(localObject, "getSimOperator", new Object[] { Integer.valueOf(paramInt) });
            }
            catch (Exception localException2)
            {
                str = null;
            }
        }
        if (TextUtils.isEmpty(str))
        {
            SimInfo localSimDetector = DetectorFactory.getModelDualSim();
            if (localSimDetector != null)
            {
                str = localSimDetector.getSimOperatorName(paramInt);
                if (!TextUtils.isEmpty(str))
                    return str;
            }
        }
        if (str == null) {
            str = super.getSimOperatorName(paramInt);
        }
        return str;
    }

    /**
     * Returns null instead of throwing when the call fails.
     */
    public String invokeStringMethod(Method method,Object object,int param) {
        String operator = null;
        try {
            operator = (String) method.invoke(object,param);
        } catch (Exception e) {
            e.printStackTrace();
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
        return 0;
    }

    @Override
    public String getSubIdColumn() {
        return null;
    }
}
