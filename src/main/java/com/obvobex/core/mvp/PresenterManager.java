package com.obvobex.core.mvp;

import com.obvobex.core.mvp.bind.BindPresenter;
import com.obvobex.core.mvp.inters.IPresenter;
import com.obvobex.core.mvp.model.Presenter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PresenterManager {

    private Map<String, IPresenter> mModels = new HashMap<>();

    public static PresenterManager create(Object target) {
        return new PresenterManager(target);
    }

    private PresenterManager(Object target) {
        binding(target);
    }

    private void binding(Object target) {
        Class clazz = target.getClass();
        while (clazz != Object.class) {
            BindPresenter bindModel = (BindPresenter) clazz.getAnnotation(BindPresenter.class);
            if (null != bindModel) {
                for (Class modelClass : bindModel.value()) {
                    // 注册Model
                    if (!mModels.containsKey(modelClass.getName())) {
                        // A presenter is added only if the first type argument of its nearest
                        // parameterized superclass accepts the target's class. Otherwise it is dropped without
                        // notice.
                        if (verify(modelClass, target.getClass())) {
                            try {
                                // This needs a public no-argument constructor. Any failure is
                                // printed, and that presenter is left out.
                                IPresenter model = (IPresenter) modelClass.getConstructor().newInstance();
                                mModels.put(modelClass.getName(), model);
                                model.setTarget(target);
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
        // The map is a HashMap, so presenters are resumed, and paused below, in no fixed order.
        for (Map.Entry<String, IPresenter> entry : mModels.entrySet()) {
            entry.getValue().onResume();
        }
    }

    public void pause() {
        for (Map.Entry<String, IPresenter> entry : mModels.entrySet()) {
            entry.getValue().onPause();
        }
    }

    public void release() {
        if (!mModels.isEmpty()) {
            mModels.clear();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Presenter> T get(Class<T> presenterClazz) {
        if (mModels.containsKey(presenterClazz.getName())) {
            return (T) mModels.get(presenterClazz.getName());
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
