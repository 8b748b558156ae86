package com.obvobex.core.mvp.bind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @apiNote 布局绑定注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindLayout {

    /**
     * 布局资源
     *
     * @return int
     */
    int value();

    /**
     * 标题
     *
     * @return String
     */
    String title() default "";

    /**
     * 主题颜色
     *
     * @return int
     */
    int themeColor() default 0;
}
