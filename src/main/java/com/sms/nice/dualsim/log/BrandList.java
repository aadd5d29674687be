/*
 * Sends a multipart text message through one of several SMS managers chosen by the caller. Every
 * path except sendViaDefault reaches a hidden or vendor class by reflection. Three paths cache
 * their class, parameter types and Method in instance fields on first use, so later sends skip
 * those lookups. Four public send methods hold a static lock, so they send one at a time.
 * Reflective failures are caught and logged or printed, so callers get no signal that a send did
 * not happen.
 */
package com.sms.nice.dualsim.log;

import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.sms.nice.telephony.DebugLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class BrandList {
    /**
     * Static, so it serializes sends across every instance, not only the one getInstance hands
     * out.
     */
    private static Object lock = new Object();
    private static BrandList instance;
    /**
     * Brands sendByBrand dispatches on; a brand outside this list sends nothing.
     */
    public final static String[] vendorBrands = {"htc", "motorola"};
    private Class<?> secondarySmsManagerClass;
    private Class<?>[] secondaryParamTypes;
    private Method secondarySendMethod;
    private Class<?> geminiSmsManagerClass;
    private Class<?>[] geminiParamTypes;
    private Method geminiSendMethod;
    private Class<?> htcSmsManagerClass;
    private Class<?>[] htcParamTypes;
    private Method htcSendMethod;

    public static BrandList getInstance() {
        if (instance == null) {
            instance = new BrandList();
        }
        return instance;
    }

    public void sendViaGemini(int simId, String destinationNumber, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        synchronized (lock) {
            try {
                if (null == geminiSmsManagerClass) {
                    geminiSmsManagerClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
                }
                if (null == geminiParamTypes) {
                    // getMethod needs this exact order: the int sim id is the fourth parameter,
                    // right after the parts list.
                    geminiParamTypes = new Class[]{String.class, String.class, ArrayList.class, Integer.TYPE, ArrayList.class, ArrayList.class};
                }
                if (null == geminiSendMethod) {
                    geminiSendMethod = geminiSmsManagerClass.getMethod("sendMultipartTextMessageGemini", geminiParamTypes);
                }
                Object[] params = new Object[]{destinationNumber,
                        scAddress,
                        parts,
                        simId,
                        sentIntents,
                        deliveryIntents};
                // Invoked with a null receiver, so the hidden method must be static; otherwise
                // invoke throws and the error is only logged.
                geminiSendMethod.invoke(null, params);
            } catch (Exception e) {
                DebugLog.error("sendMessageMethod1:" + e);
            }
        }
    }

    /**
     * simId is not used.
     */
    public void sendViaDefault(int simId, String destinationNumber, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        synchronized (lock) {
            SmsManager.getDefault().sendMultipartTextMessage(destinationNumber, scAddress, parts, sentIntents, deliveryIntents);
        }
    }

    public void sendByBrand(int simId, String destinationNumber, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        synchronized (lock) {
            String brand = Build.BRAND.toLowerCase();
            String[] strArr = vendorBrands;

            // The loop only confirms membership before switching on the same brand, so a new brand
            // needs both a list entry and a case; simId is not passed on.
            for (String vd : strArr) {
                if (brand.equals(vd)) {
                    switch (brand) {
                        case "htc":
                            sendViaHtc(destinationNumber, scAddress, parts, sentIntents, deliveryIntents);
                            break;
                        case "motorola":
                            sendViaMotorola(destinationNumber, scAddress, parts, sentIntents, deliveryIntents);
                            break;
                    }
                }
            }
        }
    }

    public void sendViaMSim(int simId, String destinationNumber, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        synchronized (lock) {
            try {
                Class<?> clazz = Class.forName("android.telephony.MSimSmsManager");
                Method sm = clazz.getMethod("getDefault");
                Object smsManager = sm.invoke(null);
                if (sm != null) {
                    // Here the int sim id comes last, unlike the other reflective paths, and the
                    // Method is looked up on every call.
                    Method send = clazz.getMethod("sendMultipartTextMessage", String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, Integer.TYPE);
                    send.invoke(smsManager, destinationNumber, scAddress, parts, sentIntents, deliveryIntents, simId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes no lock itself; sendByBrand calls it under the lock. The lookups are cached, but
     * getDefault is resolved on each call to get the manager instance.
     */
    public void sendViaMotorola(String destinationNumber, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        try {
            if (null == secondarySmsManagerClass) {
                secondarySmsManagerClass = Class.forName("com.motorola.telephony.SecondarySmsManager");
            }
            if (null == secondaryParamTypes) {
                secondaryParamTypes = new Class[]{String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class};
            }
            if (null == secondarySendMethod) {
                secondarySendMethod = secondarySmsManagerClass.getMethod("sendMultipartTextMessage", secondaryParamTypes);
            }

            Class[] param = new Class[0];
            Method getDefaultMethod = secondarySmsManagerClass.getMethod("getDefault", param);
            Object smsManager = getDefaultMethod.invoke(null);
            Object[] params = new Object[]{destinationNumber,
                    scAddress,
                    parts,
                    sentIntents,
                    deliveryIntents};
            secondarySendMethod.invoke(smsManager, params);
        } catch (Exception e) {
            DebugLog.error("sendMessageMethod3:" + e);
        }
    }

    public void sendViaHtc(String destinationNumber, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        try {
            if (null == htcSmsManagerClass) {
                htcSmsManagerClass = Class.forName("android.telephony.HtcIfSmsManager");
            }
            if (null == htcParamTypes) {
                // The usual five parameters plus a Bundle and an int; the params below pass null
                // for the Bundle and 1 for the int.
                htcParamTypes = new Class[]{String.class,
                        String.class,
                        ArrayList.class,
                        ArrayList.class,
                        ArrayList.class,
                        Bundle.class, Integer.TYPE};
            }
            if (null == htcSendMethod) {
                htcSendMethod = htcSmsManagerClass.getMethod("sendMultipartTextMessageExt", htcParamTypes);
            }

            Object[] params = new Object[]{destinationNumber,
                    scAddress,
                    parts,
                    sentIntents,
                    deliveryIntents,
                    null, 1};
            SmsManager smsManager = SmsManager.getDefault();
            // Invoked on the public default SmsManager, so that object must be an instance of the
            // method's declaring class; otherwise invoke throws and the error is only logged.
            htcSendMethod.invoke(smsManager, params);
        } catch (Exception e) {
            DebugLog.error("sendMessageMethod3:" + e);
        }
    }

    public void sendViaSimId(int simId, String destNo, String scAddress, ArrayList<String> messages, ArrayList<PendingIntent> sPendingIntent, ArrayList<PendingIntent> dPendingIntent) {
        // Takes no lock; the sim id only selects the manager through getDefault(int), and the send
        // is the standard five-argument call. Any reflective failure is printed and nothing is
        // sent.
        try {
            Class<?> smsClass = Class.forName("android.telephony.SmsManager");
            // getMethod matches declared types exactly, so only a getDefault declared with
            // int, not Integer, is found.
            Method get = smsClass.getMethod("getDefault", Integer.TYPE);
            Object smsManager = get.invoke(null, simId);
            // five parameter slots, all filled
            Class[] paramTypes = new Class[5];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            paramTypes[2] = ArrayList.class;
            paramTypes[3] = ArrayList.class;
            paramTypes[4] = ArrayList.class;
            Method send = smsClass.getMethod("sendMultipartTextMessage", paramTypes);
            Object[] params = new Object[5];
            params[0] = destNo;
            params[1] = scAddress;
            params[2] = messages;
            params[3] = sPendingIntent;
            params[4] = dPendingIntent;
            send.invoke(smsManager, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
