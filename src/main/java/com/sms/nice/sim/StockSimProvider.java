package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.sms.nice.dualsim.BaseSimDetector;
import com.sms.nice.telephony.ReflectionUtils;
import com.sms.nice.telephony.ServiceManagerProxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Slot 0 goes through the "phone" and "isms" services and TelephonyManager.getDefault. Any slot
 * above 0 goes through "phone2", "isms2" and get2ndTm. Negative slots take the slot 0 branch.
 */
public class StockSimProvider extends BaseSimDetector {
    @Override
    protected Object getSimManager(int i) {
        return lookupPhoneInterface(i);
    }

    @Override
    protected Object getPhoneService(int i) {
        return lookupTelephonyManager(i);
    }

    @Override
    protected Object getIccSmsService(int i) {
        return lookupSmsInterface(i);
    }

    @Override
    public SimInfo probe(Context context, boolean z) {
        SimInfo probe = super.probe(context, z);
        // A missing getSubscriberId(int) rejects the detection. Any other failure of the test call
        // keeps it.
        if (probe != null) {
            TelephonyManager telephonyManager = lookupTelephonyManager(0);
            try {
                // Only devices whose TelephonyManager has getSubscriberId(int) are handled here
                ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberId", new Object[]{Integer.valueOf(0)});
            } catch (NoSuchMethodException unused) {
                return null;
            } catch (Throwable th) {
            }
        }
        return probe;
    }

    @Override
    public String getSubscriberId3(int i, Context context) {
        try {
            // A null manager throws here, and that is caught, so the caller gets null.
            return lookupTelephonyManager(i).getSubscriberId();
        } catch (Throwable th) {
            Object[] os = {this.tag, "getIMSI:simSlotPos", i, th};
            return null;
        }
    }

    protected ITelephony lookupPhoneInterface(int i) {
        ITelephony iTelephony;
        try {
            if (i > 0) {
                iTelephony = ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone2"));
            } else {
                iTelephony = ITelephony.Stub.asInterface(ServiceManagerProxy.getService("phone"));
            }
            return iTelephony;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both factories are called by reflection. Any failure gives null, so callers must handle a
     * null manager.
     */
    protected TelephonyManager lookupTelephonyManager(int i) {
        try {
            if (i > 0) {
                return (TelephonyManager) ReflectionUtils.invokeStaticNoArgs("android.telephony.TelephonyManager", "get2ndTm");
            }
            return (TelephonyManager) ReflectionUtils.invokeStaticNoArgs("android.telephony.TelephonyManager", "getDefault");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected ISms lookupSmsInterface(int i) {
        ISms sms;
        try {
            if (i > 0) {
                sms = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms2"));
            } else {
                sms = ISms.Stub.asInterface(ServiceManagerProxy.getService("isms"));
            }
            return sms;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void initConfig() {
        this.callLogExtraField = "sim_index";
        this.msgExtraField = "sub_id";
        this.mmsExtraField = "sub_id";
        this.msgNetwork1 = "0";
        this.mmsNetwork1 = "0";
        this.msgNetwork2 = "1";
        this.mmsNetwork2 = "1";
        this.callNetwork1 = "0";
        this.callNetwork2 = "1";
    }

    @Override
    public boolean isSimSlotUsable(int i) {
        try {
            // 5 is TelephonyManager.SIM_STATE_READY
            if (lookupTelephonyManager(i).getSimState() == 5) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always returns 0, whether either send path worked or not.
     */
    @Override
    public int sendMultipartMessage(int i, String str, String str2, ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3) {
        try {
            Class<?> cls = Class.forName("com.asus.telephony.AsusMSimSmsManager");
            // A missing class or method throws inside this try. That moves control to the
            // SubscriptionManager path below.
            Object invokeMethod = invokeMethod(findMethod(cls, "getDefault", new Class[0]), null, new Object[0]);
            invokeMethod(findMethod(invokeMethod.getClass(), "sendMultipartTextMessage", new Class[]{String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, Integer.TYPE}), invokeMethod, new Object[]{str, str2, arrayList, arrayList2, arrayList3, Integer.valueOf(i)});
        } catch (Exception unused) {
            // Without the Asus manager, switch the default SMS subscription for the duration of the send
            try {
                // The default is switched before the send so that SmsManager.getDefault sends on
                // slot i. The earlier default is written back only after the send returns
                // normally.
                Class<?> cls2 = Class.forName("android.telephony.SubscriptionManager");
                Method method = cls2.getMethod("getDefaultSmsSubId", new Class[0]);
                long l = (Long) method.invoke(null, new Object[0]);
                Method method2 = cls2.getMethod("setDefaultSmsSubId", new Class[]{Long.TYPE});
                method2.invoke(null, new Object[]{Integer.valueOf(i)});
                SmsManager.getDefault().sendMultipartTextMessage(str, str2, arrayList, arrayList2, arrayList3);
                method2.invoke(null, new Object[]{l});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public String getSimIdColumn() {
        return null;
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
    public int toSimIndex(Context context, int i) {
        // Maps 0 to 1 and 1 to 2. Any other value comes back unchanged, for example 5 stays 5 and
        // -1 stays -1.
        if (i == 0) {
            return 1;
        }
        return i == 1 ? 2 : i;
    }

    /**
     * Returns null instead of throwing when no public method matches the name and parameter types.
     */
    public static Method findMethod(Class cls, String str, Class[] clsArr) {
        try {
            return cls.getMethod(str, clsArr);
        } catch (NoSuchMethodException unused) {
            return null;
        }
    }

    /**
     * Every failure is rethrown as a bare Exception with no message or cause. Callers can only
     * tell that the call failed.
     */
    public static <T> T invokeMethod(Method method, Object obj, Object[] objArr) throws Exception {
        try {
            return (T) method.invoke(obj, objArr);
        } catch (Exception e) {
            if (e instanceof InvocationTargetException) {
                ((InvocationTargetException) e).getTargetException();
            }
            throw new Exception();
        }
    }
}
