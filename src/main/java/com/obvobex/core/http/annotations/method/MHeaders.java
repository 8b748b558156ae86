/*
 * Fixed request headers as key=value strings, split on '=' by HttpProxyHandler, which skips
 * entries lacking both parts.
 */
package com.obvobex.core.http.annotations.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类说明：Request Header
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MHeaders {
    String[] value();
}
