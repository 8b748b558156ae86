/*
 * Cache contract keyed by Request that stores, looks up, counts, removes or clears Responses, with
 * every call given an Android Context.
 */
package com.obvobex.core.http.interfaces;

import android.content.Context;

import com.obvobex.core.http.model.Request;
import com.obvobex.core.http.model.Response;

/**
 * 请求缓存管理接口
 */
public interface HttpCache {

    void setItem(Context context, Request request, Response response);

    Response getItem(Context context, Request request);

    long getCount(Context context);

    void remove(Context context, Request request);

    void clear(Context context);
}
