/*
 * Two executors shared by the request code. One hands tasks to the main thread through a Handler.
 * The other runs them on a cached pool that makes threads as needed and reuses idle ones.
 */
package com.obvobex.core.http.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求线程
 *
 * ui() posts to the main looper; background() is one pool shared by every request.
 */
public class HttpExecutors {

    private static final Executor UI_EXECUTOR = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // The task always runs later on the main thread, in post order, even when execute is
            // called from the main thread.
            mHandler.post(command);
        }
    };

    /**
     * Threads are named qdoo-http-1, qdoo-http-2 and so on. They are daemons, so a running request
     * does not keep the process from exiting.
     */
    private static final ExecutorService BACKGROUND_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "qdoo-http-" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static Executor ui() {
        return UI_EXECUTOR;
    }

    public static Executor background() {
        return BACKGROUND_EXECUTOR;
    }
}
