package com.obvobex.core.mvp.inters;

/**
 * @apiNote 接口
 */
public interface IPresenter<T> {

    /**
     * 获取对象
     *
     * @return T
     */
    T getTarget();

    /**
     * 设置对象
     *
     * @param entity 对象
     */
    void setTarget(T entity);

    /**
     * 改变事件
     *
     * @param entity 对象
     */
    void onChanged(T entity);

    /**
     * 错误事件
     *
     * @param t 错误
     */
    void onThrowable(Throwable t);

    /**
     * 周期
     */
    void onResume();

    /**
     * 周期
     */
    void onPause();

}
