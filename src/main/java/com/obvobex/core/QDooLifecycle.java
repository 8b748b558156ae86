/*
 * A static list of handlers and a one-time flag feed a single ActivityLifecycleCallbacks that init
 * installs. Each callback walks the list in registration order and calls the matching ILifecycle
 * method with the same activity and bundle. register may run before or after init, but a handler
 * added later only gets the stages that happen after it joins. SimpleLifecycle gives empty bodies,
 * so a handler overrides only the stages it uses.
 */
package com.obvobex.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obvobex.core.inters.ILifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 生命周期分发
 *
 * Forwards every Activity lifecycle stage of the application to each registered ILifecycle.
 * Handlers may be registered before init; they receive the stages once init has run.
 */
public class QDooLifecycle {

    /**
     * Copy-on-write, so a handler can register while a callback is looping: the loop runs over a
     * snapshot, and the new handler is first called on the next stage.
     */
    private static final List<ILifecycle> sLifecycles = new CopyOnWriteArrayList<>();
    private static final AtomicBoolean sInitialized = new AtomicBoolean(false);

    /**
     * Only the first call registers the callbacks with the application.
     */
    public static void init(Application app) {
        // A null app returns before the flag is touched, so a later call with a real app can still
        // install the callbacks. compareAndSet lets exactly one non-null call through, even when
        // threads race.
        if (app == null || !sInitialized.compareAndSet(false, true)) {
            return;
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Handlers are called one after another on the thread the platform uses for the
                // callback. An exception from one handler skips the rest for this stage and goes
                // on to the platform.
                for (ILifecycle lifecycle : sLifecycles) {
                    lifecycle.onCreate(activity, savedInstanceState);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                for (ILifecycle lifecycle : sLifecycles) {
                    lifecycle.onStart(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                for (ILifecycle lifecycle : sLifecycles) {
                    lifecycle.onResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (ILifecycle lifecycle : sLifecycles) {
                    lifecycle.onPause(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                for (ILifecycle lifecycle : sLifecycles) {
                    lifecycle.onStop(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                for (ILifecycle lifecycle : sLifecycles) {
                    lifecycle.onSave(activity, outState);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                for (ILifecycle lifecycle : sLifecycles) {
                    lifecycle.onDestroy(activity);
                }
            }
        });
    }

    /**
     * A handler already registered is not added twice.
     */
    public static void register(ILifecycle lifecycle) {
        // contains compares with equals, so a handler equal to one already in the list is not
        // added.
        if (lifecycle != null && !sLifecycles.contains(lifecycle)) {
            sLifecycles.add(lifecycle);
        }
    }

    /**
     * Empty handler; subclasses override the stages they need.
     */
    public static class SimpleLifecycle implements ILifecycle {

        @Override
        public void onCreate(Activity activity, Bundle bundle) {
        }

        @Override
        public void onResume(Activity activity) {
        }

        @Override
        public void onPause(Activity activity) {
        }

        @Override
        public void onSave(Activity activity, Bundle bundle) {
        }

        @Override
        public void onStop(Activity activity) {
        }

        @Override
        public void onStart(Activity activity) {
        }

        @Override
        public void onDestroy(Activity activity) {
        }
    }
}
