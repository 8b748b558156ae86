/*
 * Holds a view target behind a weak-reference proxy and pushes changes in the presenter's own
 * fields back to it. setTarget must run first, because onChanged is only called while mTarget is
 * non-null. onResume starts the field watcher and onPause stops it, and onChanged arrives on the
 * main thread.
 */
package com.obvobex.core.mvp.model;

import com.obvobex.core.mvp.inters.IPresenter;
import com.obvobex.core.mvp.utils.ProxyCompat;
import com.obvobex.core.mvp.utils.WatchObserver;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * @apiNote 业务抽象
 */
abstract public class Presenter<T> implements IPresenter<T> {

    private T mTarget = null;
    private WeakReference<T> mBase = null;

    @Override
    public T getTarget() {
        return mTarget;
    }

    @Override
    public void onResume() {
        mObserver.startWatch();
    }

    @Override
    public void onPause() {
        mObserver.stopWatch();
    }

    @Override
    public void setTarget(T base) {
        mBase = new WeakReference<>(base);
        // Calls reach the original object only while the weak reference still holds it. Once it
        // has been collected, or if the call throws, the proxy returns null and the exception goes
        // to onThrowable.
        InvocationHandler invocationHandler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    return mBase != null && mBase.get() != null ? method.invoke(mBase.get(), args) : null;
                } catch (Exception e) {
                    onThrowable(e);
                    return null;
                }
            }
        };
        mTarget = ProxyCompat.createProxy(base, invocationHandler);
    }

    @Override
    public void onThrowable(Throwable t) {
        t.printStackTrace();
    }

    /**
     * Watches only fields declared below Presenter, so mTarget, mBase and this observer are not
     * compared.
     */
    private WatchObserver mObserver = new WatchObserver(this, Presenter.class) {
        @Override
        protected void onWatchChanged() {
            if (mTarget != null) {
                Presenter.this.onChanged(mTarget);
            }
        }
    };

}
