/*
 * Finds a named method by reflection on a class or its superclasses, and later calls it once on a
 * stored target object.
 */
package com.obvobex.core.utils;

import java.lang.reflect.Method;

public final class MethodUtil {

    private Method method = null;
    private Object object = null;

    /**
     * Walks up from cl, catching each lookup failure and moving to the superclass. It stops before
     * Object, so Object's own methods are never found, and returns null when nothing matches.
     */
    private static Method getMethod(Class<?> cl, String methodName, Class<?>... classes) {
        while (cl != Object.class) {
            try {
                return cl.getDeclaredMethod(methodName, classes);
            } catch (Exception e) {
                cl = cl.getSuperclass();
            }
        }
        return null;
    }

    public MethodUtil(Class<?> cl, Object object, String methodName, Class<?>... parameterTypes) {
        try {
            this.object = object;
            method = getMethod(cl, methodName, parameterTypes);
        } catch (Exception e) {
            //nothing
        }
    }

    /**
     * Single use: after the first successful call the method and target are cleared, so later
     * calls return null without invoking anything. Pass a null object for static methods.
     * Exceptions thrown by the target come out wrapped by Method.invoke.
     */
    public Object invoke(Object... args) throws Exception {
        Object value = null;
        if (method != null) {
            method.setAccessible(true);
            value = method.invoke(object, args);
            method = null;
            object = null;
        }
        return value;
    }

}
