/*
 * HttpServer base that uses OkHttpInterceptor as transport and decodes bodies by passing the body
 * text to GsonUtil.toBean. Responses are cached through CacheUtil, keyed by request.toString(),
 * the request hash. Each getter returns a new object, so these parts hold no state of their own.
 */
package com.obvobex.core.http.okhttp;

import android.content.Context;

import com.obvobex.core.http.HttpServer;
import com.obvobex.core.http.interfaces.HttpCache;
import com.obvobex.core.http.interfaces.HttpConverter;
import com.obvobex.core.http.interfaces.HttpData;
import com.obvobex.core.http.interfaces.HttpInterceptor;
import com.obvobex.core.http.model.Request;
import com.obvobex.core.http.model.Response;
import com.obvobex.core.http.utils.CacheUtil;
import com.obvobex.core.utils.GsonUtil;

import java.lang.reflect.Type;

public abstract class OkHttpServer extends HttpServer {

    @Override
    public HttpInterceptor getInterceptor() {
        return new OkHttpInterceptor();
    }

    @Override
    public HttpConverter getConverter() {
        return new HttpConverter() {
            @Override
            public <T> T converterData(Type cls, HttpData data) throws Exception {
                // The converter works on the decoded string rather than the bytes, so an empty or
                // null body passes empty text.
                return GsonUtil.toBean(cls, data.string());
            }
        };
    }

    @Override
    public HttpCache getCache() {
        return new HttpCache() {
            @Override
            public void setItem(Context context, Request request, Response response) {
                // Only the body bytes are stored; headers and status code are not kept.
                CacheUtil.setCache(context, request.toString(), response.getBody());
            }

            @Override
            public Response getItem(Context context, Request request) {
                byte[] bytes = CacheUtil.getCache(context, request.toString());
                Response response = null;
                if (bytes != null) {
                    // The rebuilt Response has null headers, status 200, and the read time as its
                    // response time.
                    response = new Response(request, bytes, null);
                }
                return response;
            }

            @Override
            public long getCount(Context context) {
                return CacheUtil.countCache(context);
            }

            @Override
            public void remove(Context context, Request request) {
                CacheUtil.removeCache(context, request.toString());
            }

            @Override
            public void clear(Context context) {
                CacheUtil.clear(context);
            }
        };
    }

}
