/*
 * Spreads a Map argument into request params; empty value keeps the map keys, otherwise keys
 * become value[key].
 */
package com.obvobex.core.http.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类说明：请求参数键值对
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface KeyMap {
    String value() default "";
}
