/*
 * Wraps Class.forName, getConstructor, newInstance, getMethod and invoke so that each returns null
 * instead of throwing. Each one also returns null at once when its leading argument (the class
 * name, class, constructor or method) is null, so a chain such as forName, then getConstructor,
 * then newInstance ends in null without checks between the steps. Only forName, newInstance and
 * invoke print the stack trace; the two lookups fail silently.
 */
package com.privodex.lib.others;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Reflection without checked exceptions: each lookup or call that fails gives null, so callers
 * can fall back to their default classes.
 */
public class JBClass {

    public static Class<?> forName(String className) {
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Constructor<?> getConstructor(Class<?> cls, Class<?>... parameterTypes) {
        if (cls == null) {
            return null;
        }
        try {
            // Only public constructors are found, and parameterTypes must match the declared types
            // exactly.
            return cls.getConstructor(parameterTypes);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object newInstance(Constructor<?> constructor, Object... args) {
        if (constructor == null) {
            return null;
        }
        try {
            // An exception thrown inside the constructor arrives wrapped in
            // InvocationTargetException and also gives null.
            return constructor.newInstance(args);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        if (cls == null) {
            return null;
        }
        try {
            // Only public methods are searched, including inherited ones.
            return cls.getMethod(name, parameterTypes);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object invoke(Object receiver, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            // A method that returns void or null also gives null here, so a null result does not
            // by itself mean the call failed.
            return method.invoke(receiver, args);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
