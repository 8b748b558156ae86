/*
 * Polls an object's fields on a background thread and reports changes on the main thread. Watch
 * snapshots the fields and compares them on each pass. A check loop sets isChanged when Watch
 * finds a difference, and a deliver loop clears it and posts onWatchChanged through the
 * main-looper handler. startWatch launches both loops, and stopWatch ends them after their current
 * sleep.
 */
package com.obvobex.core.mvp.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** 观察者基类 */
public abstract class WatchObserver {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService checkService = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * The two single-thread loops are separate: one detects changes, the other delivers them.
     * Each thread ends once its loop has stopped.
     */
    private final ExecutorService looperService = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    private final Watch watch;
    /**
     * Set by the check loop and cleared by the deliver loop when it posts onWatchChanged.
     */
    private volatile boolean isChanged = false;
    private volatile boolean isRunning = false;
    /**
     * Milliseconds each loop sleeps per pass. With the default of 50, a change is detected within
     * about 50 ms and posted within about 50 ms more.
     */
    private int loopDelay = 50;

    public WatchObserver(Object target, Class<?> base) {
        watch = new Watch(target, base);
    }

    /** 开始监听 */
    public final void startWatch() {
        startLooper();
    }

    /** 停止监听 */
    public final void stopWatch() {
        stopLooper();
    }

    public final void setLoopDelay(int loopDelay) {
        this.loopDelay = loopDelay;
    }

    protected abstract void onWatchChanged();

    private boolean isChanged() {
        return isChanged;
    }

    private boolean isRunning() {
        return isRunning;
    }

    private void stopLooper() {
        isRunning = false;
    }

    private void startLooper() {
        // The running flag keeps a second startWatch from launching another pair of loops while
        // the first pair runs.
        if (!isRunning()) {
            isRunning = true;
            looperService.execute(new Runnable() {
                @Override
                public void run() {
                    while (isRunning()) {
                        if (isChanged()) {
                            isChanged = false;
                            // The flag is cleared before posting, so the check loop can look for
                            // the next change while onWatchChanged waits for the main thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onWatchChanged();
                                }
                            });
                        }
                        try {
                            Thread.sleep(loopDelay);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            });
            checkService.execute(new Runnable() {
                @Override
                public void run() {
                    while (isRunning()) {
                        // Watch is skipped while a change waits for delivery, so each detected
                        // change is posted once before the next one is looked for.
                        if (!isChanged())
                            isChanged = watch.watch();
                        try {
                            Thread.sleep(loopDelay);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            });
        }
    }

    public static final class Watch {

        /**
         * Shared by all Watch instances; getFields consults it before walking the class hierarchy.
         */
        private static Map<Class, List<Field>> classFieldMap = new HashMap<>();

        private final Object target;
        private final Class<?> baseClass;
        /**
         * Last value seen for each field, keyed by the watched object.
         */
        private Map<Object, Map<Field, Object>> valueTemp = new HashMap<>();

        public Watch(Object target, Class<?> baseClass) {
            this.target = target;
            this.baseClass = baseClass;
        }

        public boolean watch() {
            return checkObjectChanged(this.target, this.baseClass);
        }

        private boolean checkObjectChanged(Object target, Class<?> baseClass) {
            if (target == null) {
                return false;
            }
            // The first check of an object only records every field value and reports a change, so
            // onWatchChanged fires once soon after watching starts.
            if (!valueTemp.containsKey(target)) {
                List<Field> fields = getFields(target.getClass(), baseClass);
                Map<Field, Object> tempItem = new HashMap<>();
                for (int i = 0; i < fields.size(); i++) {
                    Field field = fields.get(i);
                    field.setAccessible(true);
                    Object val = null;
                    try {
                        val = field.get(target);
                    } catch (IllegalAccessException ignored) {
                    }
                    tempItem.put(field, val);
                }
                valueTemp.put(target, tempItem);
                return true;
            }
            Map<Field, Object> items = valueTemp.get(target);
            // Returns at the first differing field and updates only that entry. If two fields
            // changed, the second is reported on a later pass.
            for (Map.Entry<Field, Object> item : items.entrySet()) {
                Object oVal = item.getValue();
                Object nVal = null;
                try {
                    Field field = item.getKey();
                    field.setAccessible(true);
                    nVal = field.get(target);
                } catch (Exception ignored) {
                }
                // Values are compared with equals, so a field whose object was mutated in place
                // still equals its recorded value and is not reported. A field that became null
                // counts as changed only if it was not null before.
                boolean isChanged;
                if (nVal != null) {
                    isChanged = !nVal.equals(oVal);
                } else {
                    isChanged = oVal != null;
                }
                if (isChanged) {
                    items.put(item.getKey(), nVal);
                    return true;
                }
            }
            return false;
        }

        private static List<Field> getFields(Class<?> aClass, Class<?> baseClass) {
            List<Field> fields = new ArrayList<>();
            if (aClass == null) {
                return fields;
            }
            if (classFieldMap.containsKey(aClass)) {
                return classFieldMap.get(aClass);
            }
            Class<?> sClass = aClass;
            // Collects the declared fields of aClass and of each superclass up to, but not
            // including, baseClass. If baseClass is not an ancestor, the walk runs until
            // getSuperclass returns null.
            while (sClass != baseClass && sClass != null) {
                Field[] declaredFields = sClass.getDeclaredFields();
                for (int i = 0; i < declaredFields.length; i++) {
                    fields.add(declaredFields[i]);
                }
                sClass = sClass.getSuperclass();
            }
            return fields;
        }
    }

}
