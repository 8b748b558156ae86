package com.obvobex.core.support.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The result of work run on an executor. It completes once, with a result or with an error, and
 * then runs every continuation attached to it, each on its own executor.
 */
public class Task<T> {

    /**
     * Shared pool for background work; idle threads end after a second.
     */
    public static final Executor BACKGROUND_EXECUTOR;

    /**
     * Posts to the main looper, also when already called from the main thread.
     */
    public static final Executor UI_THREAD_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    static {
        int cpu = Runtime.getRuntime().availableProcessors();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(cpu + 1, cpu + 1, 1L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "Task-background-" + mCount.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(true);
        BACKGROUND_EXECUTOR = executor;
    }

    private final Object mLock = new Object();
    private boolean mCompleted = false;
    private T mResult = null;
    private Exception mError = null;
    private List<Runnable> mContinuations = new ArrayList<>();

    private Task() {

    }

    /**
     * Runs the callable on the executor. Its result, or the exception it throws, completes the
     * returned task.
     */
    public static <T> Task<T> call(final Callable<T> callable, Executor executor) {
        final Task<T> task = new Task<>();
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.setResult(callable.call());
                    } catch (Exception e) {
                        task.setError(e);
                    } catch (Throwable t) {
                        task.setError(new RuntimeException(t));
                    }
                }
            });
        } catch (Exception e) {
            task.setError(e);
        }
        return task;
    }

    /**
     * Runs the continuation on the thread that completes this task; when this task has already
     * completed, on the background executor.
     */
    public <R> Task<R> continueWith(Continuation<T, R> continuation) {
        return continueWith(continuation, null);
    }

    /**
     * Runs the continuation on the executor once this task completes, also when it faulted.
     */
    public <R> Task<R> continueWith(final Continuation<T, R> continuation, final Executor executor) {
        final Task<R> next = new Task<>();
        boolean completed;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                next.runContinuation(Task.this, continuation, executor);
            }
        };
        synchronized (mLock) {
            completed = mCompleted;
            if (!completed) {
                mContinuations.add(runnable);
            }
        }
        if (completed) {
            next.runContinuation(this, continuation, executor != null ? executor : BACKGROUND_EXECUTOR);
        }
        return next;
    }

    private <P> void runContinuation(final Task<P> previous, final Continuation<P, T> continuation, Executor executor) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    setResult(continuation.then(previous));
                } catch (Exception e) {
                    setError(e);
                } catch (Throwable t) {
                    setError(new RuntimeException(t));
                }
            }
        };
        if (executor == null) {
            runnable.run();
            return;
        }
        try {
            executor.execute(runnable);
        } catch (Exception e) {
            setError(e);
        }
    }

    /**
     * Null while running and when the task faulted.
     */
    public T getResult() {
        synchronized (mLock) {
            return mResult;
        }
    }

    public Exception getError() {
        synchronized (mLock) {
            return mError;
        }
    }

    public boolean isFaulted() {
        synchronized (mLock) {
            return mError != null;
        }
    }

    private void setResult(T result) {
        complete(result, null);
    }

    private void setError(Exception error) {
        complete(null, error);
    }

    private void complete(T result, Exception error) {
        List<Runnable> continuations;
        synchronized (mLock) {
            if (mCompleted) {
                return;
            }
            mCompleted = true;
            mResult = result;
            mError = error;
            continuations = mContinuations;
            mContinuations = null;
        }
        for (Runnable runnable : continuations) {
            runnable.run();
        }
    }
}
