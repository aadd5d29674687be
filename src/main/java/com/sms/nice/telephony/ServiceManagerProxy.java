/*
 * Reaches the hidden android.os.ServiceManager through reflection: the static block looks up its
 * methods once, and getService calls the cached method with a null receiver, returning null
 * instead of throwing on any failure.
 */
package com.sms.nice.telephony;

import android.os.IBinder;

import java.lang.reflect.Method;

public class ServiceManagerProxy {

    private static Class serviceManagerClass;
    private static Method getServiceMethod;
    private static Method addServiceMethod;
    private static Method checkServiceMethod;
    private static Method listServicesMethod;

    static {
        // One failed lookup skips the rest, and the exception is ignored, so later fields may stay
        // null.
        try {
            serviceManagerClass = Class.forName("android.os.ServiceManager");
            getServiceMethod = serviceManagerClass.getDeclaredMethod("getService", new Class[] { String.class });
            addServiceMethod = serviceManagerClass.getDeclaredMethod("addService", new Class[] { IBinder.class });
            checkServiceMethod = serviceManagerClass.getDeclaredMethod("checkService", new Class[] { String.class });

            listServicesMethod = serviceManagerClass.getDeclaredMethod("listServices");
        } catch (Throwable ignored) {
        }
    }

    public static IBinder getService(String serviceName) {
        return (IBinder) invokeReflective(getServiceMethod, new Object[] { serviceName });
    }

    private static Object invokeReflective(Method method, Object[] params) {
        Object result = null;
        try {
            // A null method makes invoke throw, which is caught here, so a failed lookup also
            // yields null.
            result = method.invoke(null, params);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return result;
    }
}
