/*
 * Reports and clears the app's temporary cache for web script through TempManager. Both methods
 * catch and print TempManager errors and still answer with handler.success, so the script cannot
 * detect a failure from the callback.
 */
package com.obvobex.core.apis;

import com.obvobex.core.manager.TempManager;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;
import com.obvobex.core.web.bridge.BridgeHandler;

import org.json.JSONObject;

/**
 * 临时文件
 *
 */

public class TempApi extends BridgeApi {

    @JsApi
    public void getTempInfo(final BridgeHandler handler) {
        // These defaults mean a failed lookup reports {"size":0,"format":""}.
        long size = 0;
        String formatSize = "";
        JSONObject result = new JSONObject();
        try {
            TempManager.TempInfo tempInfo = TempManager.getCacheInfo(getContext());
            formatSize = tempInfo.getSizeFormat();
            size = tempInfo.getSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            result.put("size", size);
            result.put("format", formatSize);
        } catch (Exception ignored) {
        }
        handler.success(result.toString());
    }

    @JsApi
    public void clearTemp(final BridgeHandler handler) {
        JSONObject result = new JSONObject();
        try {
            TempManager.clearCache(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // "success" is true even when clearCache threw, since that exception is only printed.
            result.put("success", true);
        } catch (Exception ignored) {
        }
        handler.success(result.toString());
    }

}
