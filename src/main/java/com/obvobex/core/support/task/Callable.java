package com.obvobex.core.support.task;

/**
 * Work run by {@link Task#call(Callable, java.util.concurrent.Executor)}. A thrown exception
 * faults the task instead of escaping.
 */
public interface Callable<T> {
    T call() throws Exception;
}
