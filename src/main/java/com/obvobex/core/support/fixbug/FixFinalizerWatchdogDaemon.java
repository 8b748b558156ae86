package com.obvobex.core.support.fixbug;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The finalizer watchdog kills the process with a TimeoutException when one object's finalize()
 * runs too long (seen on some devices in the background). Stopping the watchdog daemon avoids that
 * crash; finalizers keep running.
 */
public class FixFinalizerWatchdogDaemon {

    private static final String WATCHDOG_CLASS = "java.lang.Daemons$FinalizerWatchdogDaemon";

    private FixFinalizerWatchdogDaemon() {

    }

    /**
     * Any failure is swallowed; a runtime without this daemon (a JVM, a changed platform) is left
     * as it is.
     */
    public static void fix() {
        Class<?> clazz;
        Object daemon;
        try {
            clazz = Class.forName(WATCHDOG_CLASS);
            Field instance = clazz.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            daemon = instance.get(null);
        } catch (Throwable e) {
            return;
        }
        if (daemon == null) {
            return;
        }
        try {
            // Daemon.stop() interrupts the thread and waits for it to end.
            Method stop = clazz.getSuperclass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            stop.invoke(daemon);
        } catch (Throwable e) {
            try {
                // Without stop(), clearing the daemon's thread makes its loop end on the next check.
                Field thread = clazz.getSuperclass().getDeclaredField("thread");
                thread.setAccessible(true);
                thread.set(daemon, null);
            } catch (Throwable ignored) {
            }
        }
    }
}
