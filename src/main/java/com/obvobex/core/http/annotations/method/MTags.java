/*
 * Fixed request tags as key=value strings; HttpProxyHandler splits each on '=' and adds it through
 * the builder's tag.
 */
package com.obvobex.core.http.annotations.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类说明：Request Tag
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MTags {
    String[] value();
}
