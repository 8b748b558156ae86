/*
 * Listener that converts each Response body into the subclass's type argument T and hands the
 * typed value to onCacheSuccess or onResponseSuccess. The converted cache value is also kept for
 * getCacheData, and a conversion error on a live response becomes an HttpParseException passed to
 * onFailure.
 */
package com.obvobex.core.http.interfaces;

import com.obvobex.core.http.model.Response;
import com.obvobex.core.http.throwables.HttpException;
import com.obvobex.core.http.throwables.HttpParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class OnHttpCallback<T> extends OnHttpListener {

    private T mCacheData;

    @Override
    public void onCache(Response response) {
        try {
            // Cache conversion errors are swallowed, so mCacheData keeps its old value and
            // onCacheSuccess is skipped.
            mCacheData = responseToTypeResponse(response);
            onCacheSuccess(mCacheData);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResponse(Response response) {
        try {
            // An exception thrown by onResponseSuccess itself is also reported through onFailure
            // as a parse error.
            onResponseSuccess(responseToTypeResponse(response));
        } catch (Exception e) {
            onFailure(new HttpParseException(response.getRequest(), e).setResponse(response));
        }
    }

    @Override
    public abstract void onFailure(HttpException e);

    public void onCacheSuccess(T data) {

    }

    public T getCacheData() {
        return mCacheData;
    }

    public abstract void onResponseSuccess(T data);

    private T responseToTypeResponse(Response response) throws Exception {
        T t = null;
        if (response != null) {
            t = response.getBodyObject(getType());
        }
        if (t == null) {
            throw new Exception("parse response failure");
        }
        return t;
    }

    private Type getType() {
        // This resolves only when the subclass directly extends a concrete type, as in new
        // OnHttpCallback<User>() giving User; otherwise null is passed to the converter.
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return null;
    }
}
