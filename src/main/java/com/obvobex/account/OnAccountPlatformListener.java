package com.obvobex.account;

public interface OnAccountPlatformListener {
    /**
     * 初始化成功回调
     */
    void onSuccess();

    /**
     * 初始化失败回调
     * @param info 失败信息
     */
    void onFailure(String info);
}
