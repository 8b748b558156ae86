/*
 * Asynchronous result contract: onResult receives the T value, onFailure the Exception.
 */
package com.obvobex.core.inters;

public interface ICallback<T> {

    void onResult(T result);

    void onFailure(Exception e);
}
