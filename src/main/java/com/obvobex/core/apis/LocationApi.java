package com.obvobex.core.apis;

import android.location.Location;

import com.obvobex.core.utils.LocUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;
import com.obvobex.core.web.bridge.BridgeHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位接口
 *
 */

public class LocationApi extends BridgeApi {

    /**
     * Answers the last known location with the keys getSystemInfo uses, or fails when there is
     * none (no provider enabled, or no location permission).
     */
    @JsApi
    public void getLocation(final BridgeHandler handler) {
        Location location = getContext() != null ? LocUtil.getLocation(getContext()) : null;
        if (location == null) {
            handler.failure();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("loc_latitude", location.getLatitude());
            json.put("loc_longitude", location.getLongitude());
            json.put("loc_accuracy", location.getAccuracy());
        } catch (JSONException ignored) {
        }
        handler.success(json.toString());
    }

}
