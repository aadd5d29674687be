/*
 * Serves dual-SIM devices whose stock classes split slots by service name, with no caching. Slot 0
 * or below uses "phone", "isms" and TelephonyManager.getDefault(); any slot above 0 uses "phone2",
 * "isms2" and get2ndTm(). probe keeps the base result only when the slot 0 manager has
 * getSubscriberId(int). sendMultipartMessage first tries a vendor multi-SIM SMS manager by
 * reflection through findMethod and invokeMethod. If that fails, it switches the default SMS
 * subscription around a plain SmsManager send.
 */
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

public class StockSimProvider extends BaseSimDetector {
    @Override
    protected Object getSimManager(int slot) {
        return lookupPhoneInterface(slot);
    }

    @Override
    protected Object getPhoneService(int slot) {
        return lookupTelephonyManager(slot);
    }

    @Override
    protected Object getIccSmsService(int slot) {
        return lookupSmsInterface(slot);
    }

    @Override
    public SimInfo probe(Context context, boolean force) {
        // A null base result is returned without the method check.
        SimInfo probe = super.probe(context, force);
        if (probe != null) {
            TelephonyManager telephonyManager = lookupTelephonyManager(0);
            try {
                // Only devices whose TelephonyManager has getSubscriberId(int) are handled here
                ReflectionUtils.invokeWithArgs(telephonyManager, "getSubscriberId", new Object[]{Integer.valueOf(0)});
            } catch (NoSuchMethodException unused) {
                // A missing getSubscriberId(int) rejects this provider; other throwables keep the
                // base result.
                return null;
            } catch (Throwable t) {
            }
        }
        return probe;
    }

    @Override
    public String getSubscriberId(int slot, Context context) {
        try {
            // Uses the no-argument getSubscriberId of the slot's own manager. A null manager
            // throws here and yields null.
            return lookupTelephonyManager(slot).getSubscriberId();
        } catch (Throwable t) {
            Object[] logArgs = {this.tag, "getIMSI:simSlotPos", slot, t};
            return null;
        }
    }

    protected ITelephony lookupPhoneInterface(int slot) {
        ITelephony iTelephony;
        try {
            // Any slot above 0 reads "phone2", e.g. slot 3; slot 0 or a negative slot reads
            // "phone". Every call fetches the service again.
            if (slot > 0) {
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

    protected TelephonyManager lookupTelephonyManager(int slot) {
        try {
            if (slot > 0) {
                // Any slot above 0 uses get2ndTm. If either reflective call throws, the stack
                // trace is printed and null is returned.
                return (TelephonyManager) ReflectionUtils.invokeStaticNoArgs("android.telephony.TelephonyManager", "get2ndTm");
            }
            return (TelephonyManager) ReflectionUtils.invokeStaticNoArgs("android.telephony.TelephonyManager", "getDefault");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected ISms lookupSmsInterface(int slot) {
        ISms sms;
        try {
            if (slot > 0) {
                // The same split applies as for the phone service: "isms2" for slots above 0,
                // "isms" otherwise.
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
        // The call log uses the "sim_index" column, while messages and MMS use "sub_id"; every
        // slot pair is "0" and "1".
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
    public boolean isSimSlotUsable(int slot) {
        try {
            // 5 is TelephonyManager.SIM_STATE_READY
            if (lookupTelephonyManager(slot).getSimState() == TelephonyManager.SIM_STATE_READY) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns 0, or -1 when neither send path worked.
     */
    @Override
    public int sendMultipartMessage(int slot, String destinationAddress, String scAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        try {
            Class<?> asusSmsManagerClass = Class.forName("com.asus.telephony.AsusMSimSmsManager");
            // If the class is absent, Class.forName throws. If findMethod returns null,
            // method.invoke throws inside invokeMethod, which rethrows an Exception. Either way
            // control moves to the fallback below.
            Object asusSmsManager = invokeMethod(findMethod(asusSmsManagerClass, "getDefault", new Class[0]), null, new Object[0]);
            // The vendor method receives the slot as its final int argument, after the same five
            // values SmsManager takes.
            invokeMethod(findMethod(asusSmsManager.getClass(), "sendMultipartTextMessage", new Class[]{String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, Integer.TYPE}), asusSmsManager, new Object[]{destinationAddress, scAddress, parts, sentIntents, deliveryIntents, Integer.valueOf(slot)});
        } catch (Exception unused) {
            // Without the Asus manager, switch the default SMS subscription for the duration of the send
            try {
                // The default is switched before the send so that SmsManager.getDefault sends on
                // the given slot. The earlier default is written back only after the send returns
                // normally.
                Class<?> subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
                Method getDefaultSmsSubId = subscriptionManagerClass.getMethod("getDefaultSmsSubId", new Class[0]);
                // Saved so the same default can be restored after the send.
                long previousSubId = (Long) getDefaultSmsSubId.invoke(null, new Object[0]);
                Method setDefaultSmsSubId = subscriptionManagerClass.getMethod("setDefaultSmsSubId", new Class[]{Long.TYPE});
                // The slot number itself is passed as the new default subscription ID.
                setDefaultSmsSubId.invoke(null, new Object[]{Integer.valueOf(slot)});
                SmsManager.getDefault().sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
                setDefaultSmsSubId.invoke(null, new Object[]{previousSubId});
            } catch (Exception e) {
                e.printStackTrace();
                // -1 is returned only when the fallback also fails; a vendor-path failure alone
                // still leads here first.
                return -1;
            }
        }
        // Reached when either path completed without throwing.
        return 0;
    }

    @Override
    public String getSimIdColumn() {
        // No SIM ID column is reported.
        return null;
    }

    @Override
    public int getSimSlotOfMessage(SmsMessage smsMessage) {
        // Every message is attributed to slot 0.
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
        // Slot 1 maps to 2; any value other than 0 or 1 is returned unchanged.
        return slot == 1 ? 2 : slot;
    }

    /**
     * Returns null instead of throwing when no public method matches the name and parameter types.
     */
    public static Method findMethod(Class cls, String name, Class[] parameterTypes) {
        try {
            return cls.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException unused) {
            return null;
        }
    }

    /**
     * Any failure is rethrown as a new plain Exception, including a null method, an access error
     * or an exception thrown by the target. Callers therefore see only that the call failed.
     */
    public static <T> T invokeMethod(Method method, Object receiver, Object[] args) throws Exception {
        try {
            return (T) method.invoke(receiver, args);
        } catch (Exception e) {
            if (e instanceof InvocationTargetException) {
                ((InvocationTargetException) e).getTargetException();
            }
            throw new Exception();
        }
    }
}
