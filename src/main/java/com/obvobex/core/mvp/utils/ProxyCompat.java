/*
 * Wraps an object in a dynamic proxy that routes calls through the given handler, or hands the
 * object back unchanged.
 */
package com.obvobex.core.mvp.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/** @apiNote 安全代理器 */
public class ProxyCompat {

    private ProxyCompat() {
    }

    public static <T> T createProxy(T target, InvocationHandler invocationHandler) {
        try {
            if (target != null && target.getClass().isInterface()) {
                return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(),
                        new Class[]{target.getClass()}, invocationHandler);
            }
        } catch (Exception ignored) {
        }
        // Reached for a null target, a class that is not an interface, or any failure while the
        // proxy is being built.
        return target;
    }

}
