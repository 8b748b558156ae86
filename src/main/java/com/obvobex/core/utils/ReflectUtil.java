package com.obvobex.core.utils;

import java.lang.reflect.Method;

/**
 * 反射调用
 *
 * ReflectUtil.on(className).call(method).get() calls a method without arguments on a class
 * (static) or on the object a previous call returned, and gives its result. A class or method
 * that cannot be found throws.
 */
public class ReflectUtil {

    private final Class<?> mClass;
    private final Object mObject;

    private ReflectUtil(Class<?> clazz, Object object) {
        mClass = clazz;
        mObject = object;
    }

    public static ReflectUtil on(String className) {
        try {
            return new ReflectUtil(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("class not found: " + className, e);
        }
    }

    public ReflectUtil call(String name) {
        try {
            Method method = findMethod(mClass, name);
            method.setAccessible(true);
            Object result = method.invoke(mObject);
            return new ReflectUtil(result != null ? result.getClass() : Object.class, result);
        } catch (Exception e) {
            throw new IllegalStateException("call failed: " + mClass.getName() + "." + name, e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) mObject;
    }

    private static Method findMethod(Class<?> clazz, String name) throws NoSuchMethodException {
        Class<?> current = clazz;
        while (current != null) {
            try {
                return current.getDeclaredMethod(name);
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchMethodException(name);
    }
}
