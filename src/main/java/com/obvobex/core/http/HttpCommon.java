/*
 * Server-wide defaults for params, headers, timeout, mock and debug that HttpBuilder copies into
 * itself on creation and after every request. Changes here reach a builder at its next reset, not
 * a request already in flight.
 */
package com.obvobex.core.http;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class HttpCommon {

    public static long DEFAULT_TIMEOUT = 5000; //默认超时时间

    /**
     * The scalar settings use atomic holders so that a write is visible to reads from other
     * threads.
     */
    private final AtomicLong mTimeout = new AtomicLong(5000L);
    private final AtomicBoolean mMockEnable = new AtomicBoolean(false);
    private final AtomicBoolean mDebugEnable = new AtomicBoolean(false);
    private final Map<String, String> mParams = new HashMap<>(); //公共请求参数
    private final Map<String, String> mHeaders = new HashMap<>(); //公共请求Headers


    /**
     * 设置全局参数
     */
    public void param(String key, String val) {
        // A null key is ignored and a null value removes the key, matching the builder's param
        // rule.
        if (key != null) {
            if (val != null) {
                mParams.put(key, val);
            } else{
                mParams.remove(key);
            }
        }
    }

    /**
     * 设置全局参数
     * @param params Map <String, String>
     */
    public void params(Map<String, String> params) {
        if (params != null) {
            mParams.putAll(params);
        }
    }

    public void header(String key, String val) {
        if (key != null) {
            if (val != null) {
                mHeaders.put(key, val);
            } else {
                mHeaders.remove(key);
            }
        }
    }

    public void headers(Map<String, String> headers) {
        if (headers != null) {
            mHeaders.putAll(headers);
        }
    }

    public Map<String, String> getParams() {
        // Returns the live map, not a copy, so edits made through it also appear in the next
        // builder reset.
        return mParams;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public boolean isMockEnable() {
        return mMockEnable.get();
    }

    public void setMockEnable(boolean enable) {
        mMockEnable.set(enable);
    }

    public boolean isDebugEnable() {
        return mDebugEnable.get();
    }

    public void setDebugEnable(boolean enable) {
        mDebugEnable.set(enable);
    }

    public long getTimeout() {
        return mTimeout.get();
    }

    public void setTimeout(long timeout) {
        mTimeout.set(timeout);
    }
}
