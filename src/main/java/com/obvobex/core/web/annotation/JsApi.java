/*
 * Marker annotation for methods. It has no members and is kept at runtime, so reflection can find
 * it.
 */
package com.obvobex.core.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsApi {

}
