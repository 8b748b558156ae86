package com.obvobex.core.support.task;

/**
 * Runs after a task completes, whether it succeeded or faulted. A thrown exception faults the task
 * that continueWith returned.
 */
public interface Continuation<T, R> {
    R then(Task<T> task) throws Exception;
}
