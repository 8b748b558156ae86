/*
 * Base class for one backend. Subclasses supply the cache, encryption, base URL, converter and
 * interceptor, and may override the debug flag and the request, response and failure hooks. The
 * builder calls these hooks in that order. Each build call makes a builder keyed by the subclass
 * type. The builder then looks the server up again through Http.create.
 */
package com.obvobex.core.http;

import android.content.Context;

import com.obvobex.core.http.handler.HttpProxyHandler;
import com.obvobex.core.http.interfaces.HttpCache;
import com.obvobex.core.http.interfaces.HttpConverter;
import com.obvobex.core.http.interfaces.HttpEncrypt;
import com.obvobex.core.http.interfaces.HttpInterceptor;
import com.obvobex.core.http.model.Response;
import com.obvobex.core.http.throwables.HttpException;

public abstract class HttpServer {

    /**
     * Each server instance owns its own common defaults; builders read them through getCommon
     * during each reset.
     */
    private final HttpCommon mCommon = new HttpCommon();

    public <T> T asInterface(Class<T> serverInterface) {
        // Rejects classes, so only interface types reach the proxy handler.
        if(!serverInterface.isInterface()) {
            throw new IllegalArgumentException("serverInterface must is Interfaces");
        }
        return HttpProxyHandler.asInterface(HttpServer.this, serverInterface);
    }

    public HttpCommon getCommon() {
        return mCommon;
    }

    public final HttpBuilder build() {
        // getClass() yields the concrete subclass, so the builder later resolves the same server
        // type.
        return new HttpBuilder(getClass(), "");
    }

    public final HttpBuilder build(String path) {
        return new HttpBuilder(getClass(), path);
    }

    public final HttpBuilder build(StringBuilder path) {
        // A null path is treated as an empty one.
        if(path == null) {
            return new HttpBuilder(getClass(), "");
        }
        return new HttpBuilder(getClass(), path.toString());
    }

    public final void abort(Context context) {
        // Passes no request, unlike the builder's abort, which names its own last request.
        getInterceptor().abortRequest(context, null);
    }

    /**
     * Together with a builder's debug flag, this decides whether request and failure details are
     * logged.
     */
    public boolean isDebug() {
        return false;
    }

    public void onRequest(Context context, HttpBuilder builder) {

    }

    public void onResponse(Context context, Response response) {

    }

    public void onFailure(Context context, HttpException error) {

    }

    public abstract HttpCache getCache(); //请求缓存策略
    public abstract HttpEncrypt getEncrypt(); //加密接口
    public abstract String getServerUrl(); //请求服务地址
    public abstract HttpConverter getConverter(); //结果转换
    public abstract HttpInterceptor getInterceptor(); //请求拦截
}
