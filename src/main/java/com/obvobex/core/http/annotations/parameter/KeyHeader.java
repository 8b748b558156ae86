/*
 * Names a request header; HttpProxyHandler stores a non-null argument's string form under this
 * name in the headers.
 */
package com.obvobex.core.http.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类说明：Header参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface KeyHeader {
    String value();
}
