package com.mibelor.maid.main;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Holds the class loader that dynamically loaded jars are added to, and reflects on their classes.
 * Every failure is logged and answered with null.
 */
public class ClassLoaderHolder {

    private static final String TAG = "ClassLoaderHolder";

    public static ClassLoader classLoader;

    private static ClassLoader loader() {
        return classLoader != null ? classLoader : ClassLoaderHolder.class.getClassLoader();
    }

    public static Class loadClass(String className) {
        if (className == null || className.length() == 0) {
            return null;
        }
        try {
            return Class.forName(className, true, loader());
        } catch (Throwable e) {
            Log.d(TAG, "loadClass " + className + ": " + e);
            return null;
        }
    }

    /** Instantiates className through its one-argument constructor taking paramType. */
    public static Object newInstance(Class paramType, Object arg, String className) {
        Class cls = loadClass(className);
        if (cls == null) {
            return null;
        }
        try {
            Constructor ctor = cls.getDeclaredConstructor(paramType);
            ctor.setAccessible(true);
            return ctor.newInstance(arg);
        } catch (Throwable e) {
            Log.d(TAG, "newInstance " + className + ": " + e);
            return null;
        }
    }

    /** Calls the static one-argument method methodName(paramType) of cls. */
    public static Object invokeStatic(Class paramType, Object arg, String methodName, Class cls) {
        if (cls == null) {
            return null;
        }
        try {
            Method method = cls.getDeclaredMethod(methodName, paramType);
            method.setAccessible(true);
            return method.invoke(null, arg);
        } catch (Throwable e) {
            Log.d(TAG, "invokeStatic " + methodName + ": " + e);
            return null;
        }
    }

    /**
     * Calls methodName with the given parameter types; target is either a Class (static call) or
     * the instance to call it on.
     */
    public static Object invokeMethod(Class[] paramTypes, Object[] args, String methodName, Object target) {
        if (target == null) {
            return null;
        }
        Class cls = target instanceof Class ? (Class) target : target.getClass();
        Object receiver = target instanceof Class ? null : target;
        try {
            Method method = null;
            for (Class c = cls; c != null && method == null; c = c.getSuperclass()) {
                try {
                    method = c.getDeclaredMethod(methodName, paramTypes);
                } catch (NoSuchMethodException e) {
                    // look in the superclass
                }
            }
            if (method == null) {
                Log.d(TAG, "invokeMethod: no " + methodName + " in " + cls.getName());
                return null;
            }
            method.setAccessible(true);
            return method.invoke(receiver, args);
        } catch (Throwable e) {
            Log.d(TAG, "invokeMethod " + methodName + ": " + e);
            return null;
        }
    }
}
