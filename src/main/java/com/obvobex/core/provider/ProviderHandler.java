package com.obvobex.core.provider;

import com.obvobex.core.inters.ICallback;

/**
 * @apiNote 提供者处理器抽象类
 */
public abstract class ProviderHandler<T> implements ICallback<T> {

    /**
     * Success passes the result with a null exception. Failure passes a null result with the
     * exception.
     */
    protected abstract void onCallback(boolean isSuccess, T result, Exception e);

    @Override
    public void onFailure(Exception e) { onCallback(false, null, e); }

    @Override
    public void onResult(T result) { onCallback(true, result, null); }

}
