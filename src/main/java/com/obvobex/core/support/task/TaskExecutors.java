package com.obvobex.core.support.task;

import java.util.concurrent.Executor;

public class TaskExecutors {

    private TaskExecutors() {

    }

    /**
     * Posts to the main looper, the same executor as {@link Task#UI_THREAD_EXECUTOR}.
     */
    public static Executor ui() {
        return Task.UI_THREAD_EXECUTOR;
    }
}
