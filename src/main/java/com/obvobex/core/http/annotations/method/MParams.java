/*
 * Fixed request parameters as key=value strings; HttpProxyHandler splits each on '=' and adds it
 * through the builder's param.
 */
package com.obvobex.core.http.annotations.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类说明：静态请求参数列表（key=value）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MParams {
    String[] value();
}
