/*
 * Provides dual-SIM access for phones that expose the MSimSmsManager and MSimTelephonyManager
 * classes, reached by reflection. getIfAvailable resolves those classes and the getDefault and
 * sendMultipartTextMessage methods, and it must succeed before sending or the class-based operator
 * lookup can work. Phone and SMS binder stubs come from the phone/phone2 and isms/isms2 services,
 * while slot readiness and operator name come from the cached MSimTelephonyManager. When one of
 * these calls fails, the detector from DetectorFactory.getModelDualSim takes over sending,
 * readiness and operator lookup.
 */
package com.sms.nice.sim;

import android.content.Context;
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class QualcommDualSimSender extends BaseSimDetector {
    /**
     * Set by initReflection; these stay null until it succeeds.
     */
    private Class smsManagerClass;
    private Class telephonyManagerClass;
    private Method sendMultipartMethod;
    private Method getDefaultMethod;

    @Override
    protected Object getSimManager(int slot)
    {
        return getPhoneStub(slot);
    }

    @Override
    protected Object getIccSmsService(int slot) {
        return getSmsStub(slot);
    }

    private boolean initReflection()
    {
        try {
            this.smsManagerClass = Class.forName("android.telephony.MSimSmsManager");
            this.telephonyManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
            // Six parameters: destination, service centre, the three lists, and the subscription
            // as a primitive int.
            Class[] sendParameterTypes = { String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, Integer.TYPE };
            this.getDefaultMethod = this.smsManagerClass.getMethod("getDefault", new Class[0]);
            this.sendMultipartMethod = this.smsManagerClass.getMethod("sendMultipartTextMessage", sendParameterTypes);
            DebugLog.warn("QualcommDualSim success!!!");

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public int sendMultipartMessage(int subId, String destAddress, String scAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        try {
            // The subscription id is passed as the final argument. If initReflection never
            // succeeded, the null method makes this call throw, and that is handled like any other
            // send failure.
            this.sendMultipartMethod.invoke(getDefaultSmsManager(), destAddress, scAddress, parts, sentIntents, deliveryIntents, Integer.valueOf(subId));
            DebugLog.warn("QualcommDualSim send SMS success!!!");
        }
        catch (Exception e) {
            // On any failure the model-specific detector, when one exists, makes the send and its
            // result is returned; otherwise the result is -1.
            SimInfo modelDualSim = DetectorFactory.getModelDualSim();
            if (modelDualSim != null) {
                return modelDualSim.sendMultipartMessage(subId, destAddress, scAddress, parts, sentIntents, deliveryIntents);
            }
            return -1;
        }

        return 0;
    }

    public Object getDefaultSmsManager() {
        Object defaultSmsManager = null;
        try {
            // getDefault is static, so the receiver is null. Only access and invocation errors are
            // caught and turned into null; any other exception, such as one from an unset method,
            // reaches the caller.
            defaultSmsManager = this.getDefaultMethod.invoke(null, new Object[0]);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
        }
        return defaultSmsManager;
    }

    public SimInfo getIfAvailable() {
        QualcommDualSimSender result = this;

        // This instance is returned only when every reflective lookup succeeds; otherwise the
        // result is null.
        if (!initReflection()) {
            result = null;
        }

        return result;
    }

    @Override
    public String getSubscriberId(int slot, Context context)
    {
        // This detector reports no subscriber ids.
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

    protected ITelephony getPhoneStub(int slot) {
        ITelephony phone = null;
        try
        {
            // Any positive slot uses phone2, and zero or a negative slot uses phone; a failed
            // lookup yields null.
            if (slot > 0)
                phone = ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone2"));
            else
                phone = ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return phone;
    }

    private Object cachedTelephonyManager;
    @Override
    protected Object getPhoneService(int slot)
    {
        // Caches the MSimTelephonyManager singleton, which is the same for every slot. While
        // the lookup fails, the field stays null and the next call tries again.
        if (cachedTelephonyManager == null)
            try
            {
                cachedTelephonyManager = ReflectionUtils.invokeStaticDeclared("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null, (Class[]) null);
            }
            catch (Throwable t)
            {
                Object[] logArgs = { this.tag, "getMSimTelephonyManager", t };
            }
        return cachedTelephonyManager;
    }

    protected ISms getSmsStub(int slot) {
        ISms sms = null;
        try
        {
            // Any positive slot uses isms2, and zero or a negative slot uses isms; a failed lookup
            // yields null.
            if (slot > 0)
                sms = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms2"));
            else
                sms = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return sms;
    }
    @Override
    protected void initConfig() {
        // Messages and MMS are keyed by sub_id and calls by sim_index, all with slot values 0 and
        // 1.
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

    @Override
    public boolean isSimSlotUsable(int slot)
    {
        try
        {
            boolean usable = false;
            // getSimState is called with the slot index on the shared MSimTelephonyManager. A
            // state other than ready returns false at once. Only an exception, such as a null
            // service or a missing method, hands the question to the model-specific detector.
            int simState = ((Integer)ReflectionUtils.invokeWithArgs(getPhoneService(slot), "getSimState", new Object[] { Integer.valueOf(slot) })).intValue();
            // 5 is the "SIM ready" state
            if (simState == TelephonyManager.SIM_STATE_READY) {
                usable = true;
            }
            return usable;
        } catch (Exception e) {
        }
        SimInfo modelDualSim = DetectorFactory.getModelDualSim();
        if (modelDualSim != null) {
            boolean usable = modelDualSim.isSimSlotUsable(slot);
            return usable;
        }

        return false;
    }

    @Override
    public String getSimOperatorName(int slot) {
        String operator = null;
        Object phoneService = getPhoneService(slot);
        try
        {
            Class[] parameterTypes = { Integer.TYPE };
            // telephonyManagerClass is null unless initReflection succeeded; if it is null, this
            // line throws and the getSimOperator path runs. invokeStringMethod catches its own
            // errors, so a failing getNetworkOperator call yields null without trying
            // getSimOperator.
            Method networkOperator = this.telephonyManagerClass.getMethod("getNetworkOperator", parameterTypes);
            operator = invokeStringMethod(networkOperator, phoneService, slot);
        }
        catch (Exception e)
        {
            try
            {
                operator = (String)ReflectionUtils.invokeWithArgs(phoneService, "getSimOperator", new Object[] { Integer.valueOf(slot) });
            }
            catch (Exception e2)
            {
                operator = null;
            }
        }
        // A null or empty result is passed to the model-specific detector. Example:
        // getNetworkOperator gives "" and no detector exists, so "" is returned, because the
        // base-class fallback below handles only null. If the detector returns null instead,
        // operator becomes null and the base class is asked.
        if (TextUtils.isEmpty(operator))
        {
            SimInfo modelDualSim = DetectorFactory.getModelDualSim();
            if (modelDualSim != null)
            {
                operator = modelDualSim.getSimOperatorName(slot);
                if (!TextUtils.isEmpty(operator))
                    return operator;
            }
        }
        if (operator == null) {
            operator = super.getSimOperatorName(slot);
        }
        return operator;
    }

    /**
     * Invokes a method taking one int and casts its result to String; any failure, a non-String
     * result included, is printed and yields null.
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
        // Logs a warning on every call and always names sim_id.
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
