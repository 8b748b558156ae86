package com.obvobex.core.http;

import com.obvobex.core.http.handler.HttpGeneratorHandler;

/**
 * Entry point for obtaining HttpServer instances from a server class.
 */
public final class Http {

    private Http() {}

    /**
     * 初始化HttpServer代理类
     * @param httpServer HttpServer
     * @param <T> T extends HttpServer
     * @return T
     */
    public static <T extends HttpServer> T create(Class<T> httpServer) {
        // Delegates to HttpGeneratorHandler; HttpBuilder resolves its server through this on every
        // internal call.
        return HttpGeneratorHandler.generateServer(httpServer);
    }

}
