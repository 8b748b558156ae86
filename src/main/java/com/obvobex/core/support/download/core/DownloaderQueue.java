package com.obvobex.core.support.download.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs download tasks on a small pool, so at most MAX_RUNNING downloads are active at a time and
 * the rest wait in arrival order. Each download spreads its blocks over DownloaderThread's pool.
 */
public class DownloaderQueue {

    private static final int MAX_RUNNING = 3;

    private static final ExecutorService sExecutorService;

    static {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(MAX_RUNNING, MAX_RUNNING, 60L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, DownloaderQueue.class.getSimpleName() + "-thread-" + mCount.getAndIncrement());
            }
        });
        // Idle threads end after 60 s, so an idle queue holds no thread.
        executor.allowCoreThreadTimeOut(true);
        sExecutorService = executor;
    }

    private DownloaderQueue() {

    }

    public static void start(Runnable runnable) {
        sExecutorService.execute(runnable);
    }
}
