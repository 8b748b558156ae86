/*
 * Stores and reads the account's auth uid, auth code and token as preference strings under the
 * group "account", and treats a non-empty token as being logged in.
 */
package com.obvobex.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.obvobex.core.QDoo;
import com.obvobex.core.utils.PreferenceUtil;

/**
 * 用户管理
 */
public class UserManager {

    public static void setAuthUid(Context context, String authUid) {
        PreferenceUtil.putString(context, "account", "auth_uid", authUid);
    }

    public static String getAuthUid(Context context) {
        return PreferenceUtil.getString(context, "account", "auth_uid");
    }

    public static void setAuthCode(Context context, String authCode) {
        PreferenceUtil.putString(context, "account", "auth_code", authCode);
    }

    public static String getAuthCode(Context context) {
        return PreferenceUtil.getString(context, "account", "auth_code");
    }

    public static void setToken(Context context, String token) {
        PreferenceUtil.putString(context, "account", "token", token);
    }

    public static String getToken(Context context) {
        return PreferenceUtil.getString(context, "account", "token");
    }

    /**
     * Logged in means a non-empty token; a null or empty token counts as logged out.
     */
    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getToken(context));
    }

    /**
     * When the user is not logged in, this starts the login flow through QDoo.openLogin and
     * returns false at once, without waiting for the login to finish.
     */
    public static boolean checkLogin(Context context) {
        if (isLogin(context)) {
            return true;
        } else {
            QDoo.openLogin(context);
            return false;
        }
    }
}
