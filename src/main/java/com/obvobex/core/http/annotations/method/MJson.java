/*
 * Runtime marker for interface methods; when present, HttpProxyHandler passes its flag, true by
 * default, to the builder's json setting.
 */
package com.obvobex.core.http.annotations.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类说明：请求方法参数是否JSON传递
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MJson {
    boolean value() default true;
}
