/*
 * Invokes methods and reads fields by name through reflection, forcing access with setAccessible.
 * Instance calls go from invokeNoArgs or invokeWithArgs to invokeDeclared, which looks on the
 * target's class and then its direct superclass; static calls go through invokeStaticDeclared by
 * class name. getStaticField relies on the shared targetClass that loadClass sets, so loadClass
 * must run before findField. The invoke methods rethrow failures unwrapped through sneakyThrow,
 * while the field readers print the stack trace and return null.
 */
package com.sms.nice.telephony;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.http.MethodNotSupportedException;

public class ReflectionUtils {

    /**
     * Written by loadClass and read by findField; a failed loadClass keeps whatever class was
     * stored before.
     */
    public static Class targetClass;


    // Derives parameter types from the argument values, mapping boxed types to primitives.
    private static Class[] toParamTypes(Object[] paramValues) {
        Class[] result = null;
        if (paramValues != null) {
            result = new Class[paramValues.length];
            for (int i = 0; i < paramValues.length; i++) {

                // A null argument leaves its slot null, since no type can be read from it.
                if (paramValues[i] != null) {
                    result[i] = paramValues[i].getClass();
                }
                // Only Integer, Boolean and Long are unboxed, so {5, true, "x"} gives {int,
                // boolean, String} while a Double stays Double.class.
                if (result[i] == Integer.class) {
                    result[i] = int.class;
                }
                if (result[i] == Boolean.class) {
                    result[i] = boolean.class;
                }
                if (result[i] == Long.class) {
                    result[i] = long.class;
                }
            }
        }
        return result;
    }


    public static Method[] getDeclaredMethods(Object target) {
        try {
            return target.getClass().getDeclaredMethods();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static final Field findField(String methodName) {
        Field field;
        try {
            // Looks only at fields declared on targetClass itself, whichever class loadClass last
            // stored.
            field = targetClass.getDeclaredField(methodName);
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object getFieldValue(Object target, String methodName) {
        try {
            Class clazz = target.getClass();
            // Only fields declared directly on the target's runtime class are found; an inherited
            // field ends in the catch and gives null.
            Field field = clazz.getDeclaredField(methodName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static Object getStaticField(String className, String methodName) {
        Object result = null;
        try {
            loadClass(className);
            // If the field is not found, findField returns null and the following get throws,
            // which is caught so null is returned.
            Field field = findField(methodName);
            result = field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static Object invokeNoArgs(Object target, String methodName) throws NoSuchMethodException {
        // Null arguments make toParamTypes return null, which getDeclaredMethod takes as a lookup
        // with no parameters.
        return invokeWithArgs(target, methodName, null);
    }

    public static Object invokeDeclared(Object target, String methodName, Class[] paramTypes, Object[] paramValues) {
        try {
            Class clazz = target.getClass();
            // getDeclaredMethod throws rather than returning null, so that failure is caught to let
            // the superclass fallback run; a failed fallback is rethrown as NoSuchMethodException.
            Method method = null;
            try {
                method = clazz.getDeclaredMethod(methodName, paramTypes);
            } catch (NoSuchMethodException e) {
                // Not declared on this class; try the superclass below.
            }
            if (method == null) {
                // Only the immediate superclass is searched, so a method declared two levels up is
                // not found.
                method = clazz.getSuperclass().getDeclaredMethod(methodName, paramTypes);
            }
            if (method != null) {
                method.setAccessible(true);
                // Exceptions thrown by the called method arrive wrapped in
                // InvocationTargetException and are rethrown as that wrapper.
                return method.invoke(target, paramValues);
            } else
                throw new MethodNotSupportedException("方法没找到");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static Object invokeWithArgs(Object target, String methodName, Object[] paramValues) throws NoSuchMethodException {
        return invokeDeclared(target, methodName, toParamTypes(paramValues), paramValues);
    }

    public static Object invokeStaticNoArgs(String className, String methodName) {
        return invokeStaticWithArgs(className, methodName, null);
    }

    public static Object invokeStaticWithArgs(String className, String methodName, Object[] paramValues) {
        return invokeStaticDeclared(className, methodName, paramValues, toParamTypes(paramValues));
    }

    public static Object invokeStaticDeclared(String className, String methodName, Object[] paramValues, Class[] paramTypes) {
        try {
            Class clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod(methodName,
                    paramTypes);
            if (method == null) {
                method = clazz.getSuperclass().getDeclaredMethod(methodName, paramTypes);
            }
            if (method != null) {
                method.setAccessible(true);
                // The class object is passed as receiver, which Method.invoke ignores for static
                // methods.
                return method.invoke(clazz, paramValues);
            } else
                throw new MethodNotSupportedException("方法没找到");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    public static boolean loadClass(String className) {
        try {
            targetClass = Class.forName(className);
            if (targetClass != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Rethrows any throwable without wrapping it or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable health) throws T {
        // The unchecked cast is erased, so the original checked exception propagates unchanged;
        // the RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) health;
    }


}
