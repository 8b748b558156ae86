/*
 * Exposes only the json, debug and encode flags and the async, sync and abort calls of one
 * HttpBuilder, passing each call through. With a null builder, the flag setters and abort do
 * nothing, while async and sync report an HttpArgumentException.
 */
package com.obvobex.core.http;

import android.content.Context;

import com.obvobex.core.http.interfaces.OnHttpListener;
import com.obvobex.core.http.model.Response;
import com.obvobex.core.http.throwables.HttpArgumentException;
import com.obvobex.core.http.throwables.HttpException;

/**
 * Holds one builder for its whole life, so a second request through the same callable reuses that
 * builder once it has been reset.
 */
public class HttpCallable {
    private final HttpBuilder builder;
    public HttpCallable(HttpBuilder builder) {
        this.builder = builder;
    }
    /**
     * 设置当前请求为json请求
     */
    public HttpCallable json(boolean json) {
        if(builder != null) {
            builder.json(json);
        }
        return this;
    }

    public HttpCallable debug(boolean debug) {
        if(builder != null) {
            builder.debug(debug);
        }
        return this;
    }

    public HttpCallable encode(boolean isEncode) {
        if(builder != null) {
            builder.encode(isEncode);
        }
        return this;
    }

    /**
     * 异步请求
     * @param context Context
     * @param listener OnHttpListener
     */
    public void async(Context context, OnHttpListener listener) {
        if(builder != null) {
            builder.async(context, listener);
        } else if(listener != null) {
            listener.onFailure(new HttpArgumentException(null, "http builder is null"));
        }
    }

    /**
     * 同步请求
     * @param context Context
     * @throws HttpException HttpException
     * @return Response
     */
    public Response sync(Context context) throws HttpException {
        if(builder != null) {
            return builder.sync(context);
        }
        throw new HttpArgumentException(null, "http builder is null");
    }

    public void abort(Context context) {
        if(builder != null) {
            builder.abort(context);
        }
    }

}
