/*
 * Names a file part; HttpProxyHandler accepts a File or FileBody argument under this name and
 * ignores other types.
 */
package com.obvobex.core.http.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类说明：请求文件
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface KeyFile {
    String value();
}
