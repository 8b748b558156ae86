/*
 * Names a request tag; HttpProxyHandler stores the non-null argument object itself, not its text,
 * under this name.
 */
package com.obvobex.core.http.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类说明：自定义参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface KeyTag {
    String value();
}
