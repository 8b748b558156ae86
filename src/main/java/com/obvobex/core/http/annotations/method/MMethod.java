/*
 * Request method for an interface method; HttpProxyHandler hands the required Method value to the
 * builder's method setter when present.
 */
package com.obvobex.core.http.annotations.method;

import com.obvobex.core.http.model.Method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类说明：请求的方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MMethod {
    Method value();
}
