package com.obvobex.core.mvp.bind;

import com.obvobex.core.mvp.inters.IPresenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @apiNote 业务绑定注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindPresenter {

    /**
     * 业务
     *
     * @return Class[]
     */
    Class<? extends IPresenter>[] value();

}
