/*
 * Gives web script synchronous access to the auth code, auth uid and token held by UserManager,
 * and lets it replace the token. Each getter returns its string straight to the script.
 */
package com.obvobex.core.apis;

import com.obvobex.core.manager.UserManager;
import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;

/**
 * 用户接口
 *
 */

public class UserApi extends BridgeApi {
    @JsApi
    public String getAuthCode() {
        return UserManager.getAuthCode(getContext());
    }

    @JsApi
    public String getAuthUid() {
        return UserManager.getAuthUid(getContext());
    }

    @JsApi
    public String getToken() {
        return UserManager.getToken(getContext());
    }

    @JsApi
    public void setToken(String params) {
        JsonUtil.Entity json = JsonUtil.parseEntity(params);
        // setToken returns nothing, so the script gets no confirmation; it must call getToken to
        // see the stored value.
        UserManager.setToken(getContext(), json.getString("token"));
    }
}
