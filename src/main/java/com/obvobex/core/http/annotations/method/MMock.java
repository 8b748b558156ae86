/*
 * Interface-method annotation whose string HttpProxyHandler passes to the builder's mock setter
 * whenever the annotation is present.
 */
package com.obvobex.core.http.annotations.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类说明：设置这个接口为测试接口
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MMock {
    String value();
}
