/*
 * Gives page script one call entry point and dispatches it, by method name, to @JsApi methods
 * gathered from registered BridgeApi classes. The method table and the API instances are static
 * and shared by every manager, so each call first points the chosen instance at this manager's
 * context. A handler built per call lets a method answer later through BridgeContext.callBack,
 * using the request id taken from the JSON.
 */
package com.obvobex.core.web.bridge;

import android.webkit.JavascriptInterface;

import com.obvobex.core.QDooLogger;
import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.web.annotation.JsApi;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BridgeManager {

    /**
     * Keyed by bare method name, so a later registration with the same name replaces the earlier
     * entry.
     */
    private static final Map<String, ApiMethod> mApis = new HashMap<>();

    public static void registerApi(Class<? extends BridgeApi> clazz) {
        if (clazz == null) {
            return;
        }
        BridgeApi bridgeApi = null;
        try {
            // Needs an accessible no-argument constructor; if creation throws, the class registers
            // nothing.
            bridgeApi = clazz.newInstance();
        } catch (Exception e) {
        }
        if (bridgeApi != null) {
            Class superclass = BridgeApi.class;
            Class current = bridgeApi.getClass();
            // Walks from the given class up to, but not including, BridgeApi. Subclass methods go
            // in first, so a same-named annotated method in a superclass ends up replacing them.
            while (current != superclass) {
                initMethods(current.getDeclaredMethods(), bridgeApi);
                current = current.getSuperclass();
            }
        }
    }

    private static void initMethods(Method[] methods, BridgeApi bridgeApi) {
        for (Method method : methods) {
            if (method.isAnnotationPresent(JsApi.class)) {
                mApis.put(method.getName(), new ApiMethod(method, bridgeApi));
            }
        }
    }

    private BridgeContext mContext;

    private String mName;

    public BridgeManager(String name, BridgeContext context) {
        mName = name;
        mContext = context;
    }

    public String getName() {
        return mName;
    }

    public void setContext(BridgeContext context) {
        mContext = context;
    }

    public BridgeContext getContext() {
        return mContext;
    }

    @JavascriptInterface
    public String call(final String method, final String json) {
        QDooLogger.debug("BridgeManager.call>>> " + method + " - " +  json);
        JsonUtil.Entity entity = JsonUtil.parseEntity(json);
        // The request id comes from the "request_id" field of the call's JSON, and the callback
        // name passed to callBack is the called method's name.
        BridgeHandler handler = new BridgeHandler(entity.getString("request_id")) {
            @Override
            protected void onCallback(int status, String resp, String requestId) {
                mContext.callBack(method, status, resp, requestId);
            }
        };
        // An unknown name returns null without touching the handler, so no callback follows.
        if (mApis.containsKey(method)) {
            ApiMethod apiMethod = mApis.get(method);
            apiMethod.setContext(mContext);
            Object resp = apiMethod.invoke(json, handler);
            return resp != null ? resp.toString() : null;
        } else {
            return null;
        }
    }

    private static class ApiMethod {
        private Method mMethod;
        private BridgeApi mBridge;

        private ApiMethod(Method method, BridgeApi bridgeApi) {
            mMethod = method;
            mBridge = bridgeApi;
        }

        private void setContext(BridgeContext context) {
            if (mBridge != null) {
                mBridge.setContext(context);
            }
        }

        private Object invoke(String json, BridgeHandler handler) {
            try {
                mMethod.setAccessible(true);
                // The accepted shapes are (), (String), (BridgeHandler) and (String,
                // BridgeHandler), matched on exact declared types. For example, a method declared
                // (String, BridgeHandler) gets the raw JSON and can answer later through the
                // handler.
                if (mMethod.getParameterTypes().length == 0) {
                    return mMethod.invoke(mBridge);
                } else if (mMethod.getParameterTypes().length == 1 && mMethod.getParameterTypes()[0] == String.class) {
                    return mMethod.invoke(mBridge, json);
                } else if (mMethod.getParameterTypes().length == 1 && mMethod.getParameterTypes()[0] == BridgeHandler.class) {
                    return mMethod.invoke(mBridge, handler);
                } else if (mMethod.getParameterTypes().length == 2 && mMethod.getParameterTypes()[0] == String.class && mMethod.getParameterTypes()[1] == BridgeHandler.class) {
                    return mMethod.invoke(mBridge, json, handler);
                }
            } catch (Exception e) {
            }
            // A method that threw, or whose parameters none of the forms above takes, answers as failed.
            handler.failure();
            return null;
        }
    }

}
