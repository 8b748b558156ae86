/*
 * Handles account login locally. initPlatform stores the login listener and reports success at
 * once. loginPlatform then builds an AccountInfo from the QuidUtil id and hands it to that
 * listener's onLogin. init, enterPlatform and createRole have empty bodies.
 */
package com.obvobex.account;

import android.app.Activity;
import android.app.Application;

import com.obvobex.core.utils.QuidUtil;

import java.util.concurrent.atomic.AtomicReference;

public class QAccount {

    /**
     * Holds one listener; each initPlatform call replaces it, and while it is null, login and
     * logout send no callbacks.
     */
    private static AtomicReference<OnAccountLoginListener> mLogin = new AtomicReference<>();

    public static void init(Application app) {

    }

    public static void initPlatform(Activity activity, OnAccountPlatformListener platformListener, OnAccountLoginListener loginListener) {
        mLogin.set(loginListener);
        if (platformListener != null) {
            platformListener.onSuccess();
        }
    }

    public static void loginPlatform(Activity activity) {
        if (mLogin.get() != null) {
            AccountInfo info = new AccountInfo();
            info.setUid(QuidUtil.getQuid(activity));
            // The same QuidUtil id serves as both uid and code.
            info.setCode(QuidUtil.getQuid(activity));
            mLogin.get().onLogin(info);
        }
    }

    public static void logoutPlatform(Activity activity) {
        if (mLogin.get() != null) {
            mLogin.get().onLogout();
        }
        // The activity is finished even when no listener is set.
        activity.finish();
    }

    public static void enterPlatform(Activity activity, String roleId, String roleName) {

    }

    public static void createRole(Activity activity, String roleId, String roleName) {

    }
}
