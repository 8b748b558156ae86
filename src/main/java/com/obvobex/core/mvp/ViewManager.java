/*
 * Injects views into annotated fields of a receiver and wires annotated methods as click,
 * unthrottled click and long-click handlers on views found under a root view. bindView walks the
 * receiver's class chain and hands each level's declared fields and methods to initFields and
 * initMethods. Those look up each id with findViewById and skip ids that are not found. Each
 * annotated method gets one proxy listener shared by all its ids, and the proxy invokes the method
 * reflectively, filling its parameters from the clicked view and default values.
 */
package com.obvobex.core.mvp;

import android.view.View;

import com.obvobex.core.mvp.bind.BindOnClick;
import com.obvobex.core.mvp.bind.BindOnFastClick;
import com.obvobex.core.mvp.bind.BindOnLongClick;
import com.obvobex.core.mvp.bind.BindView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 绑定View及其事件
 */
public final class ViewManager {

    /**
     * Call this once rootView holds its children, because a lookup that returns null leaves the
     * field untouched and attaches no listener. A null receiver or root view makes the call a
     * no-op.
     */
    public static void bindView(Object receiver, View rootView) {
        if (null == receiver || null == rootView) {
            return;
        }
        // 得到对象的字节码 以便获取所有的方法
        Class<?> clazz = receiver.getClass();
        // 获取当前对象类中的属性
        while (clazz != Object.class) {
            Field[] fields = clazz.getDeclaredFields();
            initFields(fields, rootView, receiver);
            Method[] methods = clazz.getDeclaredMethods();
            initMethods(methods, rootView, receiver);
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * 迭代所有属性， 获取 有注解value的那些属性field 并给他们设置值
     */
    private static void initFields(Field[] fields, View view, Object receiver) {
        for (Field field : fields) {
            if (isView(field)) {
                /**
                 * 已确认存在注解，annotation不为空，无需再判断
                 */
                BindView annotation = field.getAnnotation(BindView.class);
                int id = annotation.value();
                // findViewById searches rootView and its descendants for the id taken from the
                // annotation.
                View viewById = view.findViewById(id);
                // An id missing from the hierarchy leaves the field at its current value rather
                // than setting it to null.
                if (null != viewById) {
                    try {
                        field.setAccessible(true);
                        // If the found view's type does not fit the field, set throws, and the
                        // exception is swallowed, so the field stays unbound without any message.
                        field.set(receiver, viewById);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * 迭代所有的方法 获取有注解的那些方法
     */
    private static void initMethods(Method[] methods, View view, Object receiver) {
        for (Method method : methods) {
            /** 单击事件 */
            if (isOnClick(method)) {
                BindOnClick annotation = method.getAnnotation(BindOnClick.class);
                // One proxy serves every id of this method, so an accepted click on any of those
                // views blocks clicks on all of them for the next 300 ms.
                ProxyClick proxyClick = new ProxyClick(method, receiver);
                int[] ids = annotation.value();
                // An empty id array attaches nothing.
                for (int id : ids) {
                    View viewById = view.findViewById(id);
                    if (null != viewById) {
                        // A view keeps a single click listener, so whichever binding runs last for
                        // an id wins. A method carrying both click annotations ends up with the
                        // fast-click proxy, and superclass levels run after subclass levels.
                        viewById.setOnClickListener(proxyClick);
                    }
                }
            }
            /** 快速点击事件（不限制点击间隔） */
            if (isOnFastClick(method)) {
                BindOnFastClick annotation = method.getAnnotation(BindOnFastClick.class);
                ProxyFastClick proxyFastClick = new ProxyFastClick(method, receiver);
                int[] ids = annotation.value();
                for (int id : ids) {
                    View viewById = view.findViewById(id);
                    if (null != viewById) {
                        viewById.setOnClickListener(proxyFastClick);
                    }
                }
            }
            /** 长按事件 */
            if (isOnLongClick(method)) {
                BindOnLongClick annotation = method.getAnnotation(BindOnLongClick.class);
                ProxyLongClick proxyLongClick = new ProxyLongClick(method, receiver);
                int[] ids = annotation.value();
                for (int id : ids) {
                    View viewById = view.findViewById(id);
                    if (null != viewById) {
                        viewById.setOnLongClickListener(proxyLongClick);
                    }
                }
            }
        }
    }

    private static boolean isView(Field field) {
        return field.isAnnotationPresent(BindView.class);
    }

    private static boolean isOnClick(Method method) {
        return method.isAnnotationPresent(BindOnClick.class);
    }

    private static boolean isOnFastClick(Method method) {
        return method.isAnnotationPresent(BindOnFastClick.class);
    }

    private static boolean isOnLongClick(Method method) {
        return method.isAnnotationPresent(BindOnLongClick.class);
    }

    /**
     * Throttled click proxy. lastClickTime starts at 0, so the first click passes, and any click
     * arriving less than 300 ms after the last accepted one is dropped.
     */
    private static class ProxyClick implements View.OnClickListener {

        // 上次点击的时间
        private long lastClickTime;
        /**
         * Milliseconds, compared against differences of System.currentTimeMillis.
         */
        private static final int MIN_CLICK_DELAY_TIME = 300;
        private Method mMethod;
        private Object mReceiver;

        ProxyClick(Method method, Object receiver) {
            mMethod = method;
            mReceiver = receiver;
        }

        @Override
        public void onClick(View view) {
            // view多个id 对应一个 ProxyClick
            long currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - lastClickTime;
            // Example: a click accepted at 1000 ms, then one at 1200 gives delta 200 and is
            // dropped without moving lastClickTime, so a click at 1310 gives delta 310 and runs.
            if (deltaTime < MIN_CLICK_DELAY_TIME) {
                return;
            }
            lastClickTime = currentTime;

            onMultiClick(view);
        }

        /**
         * Chooses the call form from the handler's parameter list: no parameters, a single View,
         * or a mixed list filled slot by slot.
         */
        private void onMultiClick(View view) {
            try {
                mMethod.setAccessible(true);
                if (mMethod.getParameterTypes().length == 0) {
                    mMethod.invoke(mReceiver);
                } else if (mMethod.getParameterTypes().length == 1 && mMethod.getParameterTypes()[0] == View.class) {
                    mMethod.invoke(mReceiver, view);
                } else {
                    // Only the first View-typed parameter receives the clicked view; later View
                    // parameters and other reference types get null. Boolean parameters get false,
                    // and the listed numeric and char types get the int 0. For example,
                    // handler(int pos, View a, View b) is called with {0, view, null}.
                    Object[] objs = new Object[mMethod.getParameterTypes().length];
                    boolean have = false;
                    for (int i = 0; i < mMethod.getParameterTypes().length; i++) {
                        if (!have && mMethod.getParameterTypes()[i] == View.class) {
                            objs[i] = view;
                            have = true;
                        } else if (mMethod.getParameterTypes()[i] == int.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Integer.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == float.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Float.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == long.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Long.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == double.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Double.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Boolean.class) {
                            objs[i] = false;
                        } else if (mMethod.getParameterTypes()[i] == boolean.class) {
                            objs[i] = false;
                        } else if (mMethod.getParameterTypes()[i] == char.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Character.class) {
                            objs[i] = 0;
                        } else {
                            objs[i] = null;
                        }
                    }
                    mMethod.invoke(mReceiver, objs);
                }
            } catch (Exception e) {
                // Reflection errors, and exceptions thrown inside the handler (wrapped in
                // InvocationTargetException), are printed and the click is otherwise ignored.
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same argument rules as ProxyClick but has no time check, so every click reaches the
     * handler, including rapid repeats.
     */
    private static class ProxyFastClick implements View.OnClickListener {
        private Method mMethod;
        private Object mReceiver;

        ProxyFastClick(Method method, Object receiver) {
            mMethod = method;
            mReceiver = receiver;
        }

        @Override
        public void onClick(View view) {
            try {
                mMethod.setAccessible(true);
                if (mMethod.getParameterTypes().length == 0) {
                    mMethod.invoke(mReceiver);
                } else if (mMethod.getParameterTypes().length == 1 && mMethod.getParameterTypes()[0] == View.class) {
                    mMethod.invoke(mReceiver, view);
                } else {
                    Object[] objs = new Object[mMethod.getParameterTypes().length];
                    boolean have = false;
                    for (int i = 0; i < mMethod.getParameterTypes().length; i++) {
                        if (!have && mMethod.getParameterTypes()[i] == View.class) {
                            objs[i] = view;
                            have = true;
                        } else if (mMethod.getParameterTypes()[i] == int.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Integer.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == float.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Float.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == long.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Long.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == double.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Double.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Boolean.class) {
                            objs[i] = false;
                        } else if (mMethod.getParameterTypes()[i] == boolean.class) {
                            objs[i] = false;
                        } else if (mMethod.getParameterTypes()[i] == char.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Character.class) {
                            objs[i] = 0;
                        } else {
                            objs[i] = null;
                        }
                    }
                    mMethod.invoke(mReceiver, objs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Long-click proxy with the same argument filling as the click proxies; the handler's return
     * value decides whether the long press counts as handled.
     */
    private static class ProxyLongClick implements View.OnLongClickListener {
        private Method mMethod;
        private Object mReceiver;

        ProxyLongClick(Method method, Object receiver) {
            mMethod = method;
            mReceiver = receiver;
        }

        @Override
        public boolean onLongClick(View view) {
            try {
                mMethod.setAccessible(true);
                // Stays null for a void handler, which the return-type check below then passes
                // over.
                Object returnObject = null;
                if (mMethod.getParameterTypes().length == 0) {
                    returnObject = mMethod.invoke(mReceiver);
                } else if (mMethod.getParameterTypes().length == 1 && mMethod.getParameterTypes()[0] == View.class) {
                    returnObject = mMethod.invoke(mReceiver, view);
                } else {
                    Object[] objs = new Object[mMethod.getParameterTypes().length];
                    boolean have = false;
                    for (int i = 0; i < mMethod.getParameterTypes().length; i++) {
                        if (!have && mMethod.getParameterTypes()[i] == View.class) {
                            objs[i] = view;
                            have = true;
                        } else if (mMethod.getParameterTypes()[i] == int.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Integer.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == float.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Float.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == long.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Long.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == double.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Double.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Boolean.class) {
                            objs[i] = false;
                        } else if (mMethod.getParameterTypes()[i] == boolean.class) {
                            objs[i] = false;
                        } else if (mMethod.getParameterTypes()[i] == char.class) {
                            objs[i] = 0;
                        } else if (mMethod.getParameterTypes()[i] == Character.class) {
                            objs[i] = 0;
                        } else {
                            objs[i] = null;
                        }
                    }
                    returnObject = mMethod.invoke(mReceiver, objs);
                }
                // A boolean or Boolean handler's result is returned as is. Any other return type,
                // or an exception, leads to false, which the view treats as an unhandled long
                // press. A Boolean handler that returns null fails unboxing here, which is caught
                // and also yields false.
                if (mMethod.getReturnType() == Boolean.class || mMethod.getReturnType() == boolean.class) {
                    return (Boolean) returnObject;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
