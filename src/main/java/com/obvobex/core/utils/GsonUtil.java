/*
 * Converts objects to and from JSON with one shared Gson instance created on first use.
 */
package com.obvobex.core.utils;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {

    private static volatile Gson gson;

    private static Gson gson() {
        if (gson == null) {
            synchronized (GsonUtil.class) {
                gson = new Gson();
            }
        }
        return gson;
    }

    @SuppressWarnings("unchecked")
    public static <T> T toBean(Type type, String jsonString) throws Exception {
        // A String target returns the raw text without parsing it.
        if (type == String.class) {
            return (T) jsonString;
        }
        // Parse failures are logged and returned as null rather than thrown to the caller.
        try {
            T bean =  gson().fromJson(jsonString, type);
            Log.e("TAG", type + " -- " + bean);
            return bean;
        } catch (Exception e) {
            Log.e("TAG", "------", e);
            return null;
        }
    }

    public static String toJson(Object o) {
        // A null object returns Java null rather than the JSON text "null".
        if (o == null) {
            return null;
        }
        return gson().toJson(o);
    }
}
