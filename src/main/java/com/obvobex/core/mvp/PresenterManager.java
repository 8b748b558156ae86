/*
 * Builds a set of presenter instances for one target object, named by @BindPresenter annotations
 * on the target's class and each of its superclasses. Each candidate is created through its public
 * no-argument constructor, stored under its class name, and then handed the target. resume, pause
 * and get then work over that map until release empties it.
 */
package com.obvobex.core.mvp;

import com.obvobex.core.mvp.bind.BindPresenter;
import com.obvobex.core.mvp.inters.IPresenter;
import com.obvobex.core.mvp.model.Presenter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PresenterManager {

    /**
     * Keys are fully qualified presenter class names, so each presenter class is instantiated at
     * most once per manager.
     */
    private Map<String, IPresenter> mPresenters = new HashMap<>();

    /**
     * The target must be non-null, because binding calls getClass on it straight away.
     */
    public static PresenterManager create(Object target) {
        return new PresenterManager(target);
    }

    private PresenterManager(Object target) {
        binding(target);
    }

    private void binding(Object target) {
        Class<?> clazz = target.getClass();
        // Walks from the runtime class up to, but not including, Object. A presenter listed on
        // both a subclass and its superclass is created once, and the later entry is skipped by
        // the containsKey check.
        while (clazz != Object.class) {
            BindPresenter bindPresenter = clazz.getAnnotation(BindPresenter.class);
            if (null != bindPresenter) {
                for (Class<? extends IPresenter> presenterClass : bindPresenter.value()) {
                    // 注册Model
                    if (!mPresenters.containsKey(presenterClass.getName())) {
                        // A presenter is added only if the first type argument of its nearest
                        // parameterized superclass accepts the target's class. Otherwise it is dropped without
                        // notice.
                        if (verify(presenterClass, target.getClass())) {
                            // A failing constructor is only printed, so that presenter stays
                            // absent and get returns null for it.
                            try {
                                IPresenter presenter = presenterClass.getConstructor().newInstance();
                                mPresenters.put(presenterClass.getName(), presenter);
                                presenter.setTarget(target);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    public void resume() {
        // HashMap iteration order is unspecified, so presenters are not resumed or paused in
        // declaration order.
        for (Map.Entry<String, IPresenter> entry : mPresenters.entrySet()) {
            entry.getValue().onResume();
        }
    }

    public void pause() {
        for (Map.Entry<String, IPresenter> entry : mPresenters.entrySet()) {
            entry.getValue().onPause();
        }
    }

    /**
     * Only drops the references and runs no presenter callback; resume or pause afterwards does
     * nothing.
     */
    public void release() {
        if (!mPresenters.isEmpty()) {
            mPresenters.clear();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Presenter> T get(Class<T> presenterClazz) {
        if (mPresenters.containsKey(presenterClazz.getName())) {
            return (T) mPresenters.get(presenterClazz.getName());
        }
        return null;
    }

    private static boolean verify(Class<?> presenterClazz, Class<?> targetClazz) {
        return getTargetClass(presenterClazz).isAssignableFrom(targetClazz);
    }

    private static Class<?> getTargetClass(Class<?> presenterClazz) {
        Class actualClass = null;
        if (null == presenterClazz) {
            return null;
        }
        // Skips non-generic superclasses up to the first parameterized one and takes its first
        // type argument. For example, class P extends Base<MainActivity> gives MainActivity, and
        // verify then accepts a MainActivity or any subclass of it as the target.
        Type superType = presenterClazz.getGenericSuperclass();
        while (superType instanceof Class) {
            superType = ((Class) superType).getGenericSuperclass();
        }
        if (superType instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) superType).getActualTypeArguments();
            actualClass = (Class) params[0];
        }
        return actualClass;
    }
}
