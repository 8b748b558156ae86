/*
 * Creates one instance per HttpServer subclass through its no-argument constructor, even a private
 * one, and caches it by class name so later calls for the same class return the same object.
 */
package com.obvobex.core.http.handler;

import com.obvobex.core.http.HttpServer;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：服务类生成器
 */
public class HttpGeneratorHandler {

    private HttpGeneratorHandler() {
    }

    /**
     * Keyed by the fully qualified class name, so each server class maps to at most one cached
     * instance.
     */
    private static final Map<String, HttpServer> sServer = new HashMap<>();

    /**
     * Throws IllegalArgumentException for a null class, and for any reflective failure such as a
     * missing no-argument constructor, wrapping the cause.
     */
    public static <T extends HttpServer> T generateServer(Class<T> clazz) {
        if(clazz == null){
            throw new IllegalArgumentException("The create class must not null");
        }
        String name = clazz.getName();
        if(sServer.containsKey(name)){
            return (T) sServer.get(name);
        }
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T instance = constructor.newInstance();
            sServer.put(name, instance);
            return instance;
        } catch (Exception e){
            throw new IllegalArgumentException("The server generation failure:" + clazz.getName(), e);
        }
    }
}
