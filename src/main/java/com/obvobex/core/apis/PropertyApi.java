/*
 * Gives web script MetaUtil lookups by key, and lets it read and write strings through
 * PreferenceUtil. Reads and writes both pass the "type" and "key" fields unchanged, so a script
 * reads a value back with the same pair it wrote with.
 */
package com.obvobex.core.apis;

import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.utils.MetaUtil;
import com.obvobex.core.utils.PreferenceUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;

/**
 * 属性接口
 *
 */

public class PropertyApi extends BridgeApi {
    @JsApi
    public String getMetaData(String params) {
        JsonUtil.Entity json = JsonUtil.parseEntity(params);
        return MetaUtil.get(getContext(), json.getString("key"));
    }

    @JsApi
    public String getPropertyData(String params) {
        JsonUtil.Entity json = JsonUtil.parseEntity(params);
        return PreferenceUtil.getString(getContext(), json.getString("type"), json.getString("key"));
    }

    @JsApi
    public void setPropertyData(String params) {
        JsonUtil.Entity json = JsonUtil.parseEntity(params);
        // Nothing is returned, so the script gets no confirmation that the write happened.
        PreferenceUtil.putString(getContext(), json.getString("type"), json.getString("key"), json.getString("value"));
    }
}
