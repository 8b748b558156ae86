/*
 * Transport contract that runs a Request either asynchronously through a listener or synchronously
 * returning a Response, and cancels requests.
 */
package com.obvobex.core.http.interfaces;

import android.content.Context;

import com.obvobex.core.http.model.Request;
import com.obvobex.core.http.model.Response;
import com.obvobex.core.http.throwables.HttpException;

/**
 * 请求拦截接口
 */
public interface HttpInterceptor {

    void abortRequest(Context context, Request request);

    void asyncRequest(Context context, Request request, OnHttpListener onHttpListener);

    Response syncRequest(Context context, Request request) throws HttpException;
}
