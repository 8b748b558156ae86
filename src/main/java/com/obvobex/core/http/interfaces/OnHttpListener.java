package com.obvobex.core.http.interfaces;

import com.obvobex.core.http.model.Response;
import com.obvobex.core.http.throwables.HttpException;

/**
 * 请求回调
 */
public abstract class OnHttpListener {

    public abstract void onResponse(Response response);

    public abstract void onFailure(HttpException exception);

    /**
     * Does nothing by default; override it to show cached data before the network reply.
     */
    public void onCache(Response response) {

    }

    /**
     * 请求缓存更新检查
     *
     * @param response      最新的数据
     * @param cacheResponse 缓存的数据
     * @return true 更新 false:不更新
     */
    public boolean checkCacheUpdate(Response response, Response cacheResponse) {
        // Returning true by default means every new response replaces the cached one.
        return true;
    }
}
