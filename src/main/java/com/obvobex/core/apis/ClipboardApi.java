/*
 * Lets page script read the clipboard as a string and set it from the request's value field, both
 * through ClipboardUtil.
 */
package com.obvobex.core.apis;

import com.obvobex.core.utils.ClipboardUtil;
import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;

/**
 * 剪切板相关API
 *
 */
public class ClipboardApi extends BridgeApi {

    @JsApi
    public String getClipboardData() {
        // The reply is toString of whatever ClipboardUtil returns.
        return ClipboardUtil.getClipboardData(this.getContext()).toString();
    }

    @JsApi
    public void setClipboardData(String data) {
        JsonUtil.Entity entity = JsonUtil.parseEntity(data);
        ClipboardUtil.setClipboardData(this.getContext(), entity.getString("value"));
    }

}
