/*
 * Bridge call that reads a list of permission names sent by the page and hands it to
 * PermissionUtil. It turns the grant or refusal into the handler's success or failure, and a
 * refusal carries the denied names.
 */
package com.obvobex.core.apis;

import android.app.Activity;

import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.utils.PermissionUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;
import com.obvobex.core.web.bridge.BridgeHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 权限接口
 *
 */

public class PermissionApi extends BridgeApi {

    /**
     * Takes {"permissions": ["android.permission.CAMERA", ...]}. Succeeds when all are granted;
     * otherwise fails with {"denied": [...], "never": true|false}, never being true when the
     * system will not ask again and only the settings page can grant them.
     */
    @JsApi
    public void requestPermissions(String params, final BridgeHandler handler) {
        Activity activity = getActivity();
        // Asking needs a live Activity; without one the page gets a bare failure with no payload.
        if (activity == null) {
            handler.failure();
            return;
        }
        JsonUtil.Entity args = JsonUtil.parseEntity(params);
        String[] permissions;
        try {
            // A missing key falls back to "[]", which gives a zero-length array that is passed on
            // as it is. A value that is not a JSON array ends in the catch below as a plain
            // failure.
            JSONArray array = new JSONArray(args.getString("permissions", "[]"));
            permissions = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                permissions[i] = array.getString(i);
            }
        } catch (Exception e) {
            handler.failure();
            return;
        }
        PermissionUtil.requestPermissions(activity, permissions, new PermissionUtil.OnPermissionListener() {
            @Override
            public void gotPermissions(Activity activity) {
                handler.success();
            }

            @Override
            public void rejectPermissions(Activity activity, List<String> deniedPermissions, boolean never) {
                // A failure while building the result is swallowed, so the handler is still called
                // with whatever keys were put by then.
                JSONObject result = new JSONObject();
                try {
                    result.put("denied", new JSONArray(deniedPermissions));
                    result.put("never", never);
                } catch (Exception ignored) {
                }
                handler.failure(result.toString());
            }
        });
    }

}
