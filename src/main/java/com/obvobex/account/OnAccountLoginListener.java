package com.obvobex.account;

/**
 * 登录侦听器
 */
public interface OnAccountLoginListener {
    /**
     * 成功登陆回调
     * @param info
     */
    void onLogin(AccountInfo info);

    /**
     * 注销账号回调
     */
    void onLogout();

    /**
     * 退出账号登录界面回调
     */
    void onExit();

    /**
     * 登录信息变更回调
     */
    void onChange(AccountInfo info);
}
