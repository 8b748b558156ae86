/*
 * Collects platform, screen, device, network, identifier, app and settings values into one JSON
 * object and returns it through handler.success. There is no failure path through the handler. The
 * location keys are added only when LocUtil returns a location.
 */
package com.obvobex.core.apis;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.obvobex.core.QDooSettings;
import com.obvobex.core.utils.DeviceUtil;
import com.obvobex.core.utils.IPUtil;
import com.obvobex.core.utils.LocUtil;
import com.obvobex.core.utils.NetworkUtil;
import com.obvobex.core.utils.QuidUtil;
import com.obvobex.core.utils.ScreenUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;
import com.obvobex.core.web.bridge.BridgeHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统接口
 *
 */

public class SystemApi extends BridgeApi {

    @JsApi
    public void getSystemInfo(final BridgeHandler handler) {
        Context context = getContext();
        JSONObject json = new JSONObject();
        try {
            json.put("os", "android");
            // This is the API level as an integer, for example 28, not the release name.
            json.put("os_version", Build.VERSION.SDK_INT);
            json.put("screen_width", ScreenUtil.getScreenWidth(context));
            json.put("screen_height", ScreenUtil.getScreenHeight(context));
            json.put("device_model", Build.MODEL);
            json.put("device_product", Build.PRODUCT);
            json.put("device_board", Build.BOARD);
            json.put("device_manufacturer", Build.MANUFACTURER);
            json.put("device_density", DeviceUtil.getDensity(context));
            json.put("device_code", DeviceUtil.getDeviceCode(context));
            json.put("device_network", NetworkUtil.getNetwork(context));
            json.put("device_ipv4", IPUtil.getIPv4Address(context));
            json.put("device_mac", IPUtil.getMacAddress(context));
            json.put("android_quid", QuidUtil.getQuid(context));
            json.put("android_guid", QuidUtil.getGuid(context));
            json.put("android_id", DeviceUtil.getAndroidId(context));
            json.put("android_serial", DeviceUtil.getSerialNumber());
            json.put("phone_number", DeviceUtil.getPhoneNumber(context));
            json.put("phone_imsi", DeviceUtil.getImsi(context));
            json.put("app_name", DeviceUtil.getAppName(context));
            json.put("app_package", context.getPackageName());
            json.put("version_name", DeviceUtil.getVersionName(context));
            json.put("version_code", DeviceUtil.getVersionCode(context));
            // A fixed string, unlike version_name, which is read from the app.
            json.put("qdoo_version", "1.0.0");
            json.put("qdoo_platform", QDooSettings.getPlatformId());
            json.put("qdoo_runtime", QDooSettings.getRuntime());
            json.put("qdoo_channel", QDooSettings.getChannel());
            Location location = LocUtil.getLocation(context);
            // When no location is available, the three loc_ keys are absent rather than null or
            // zero, so the script must check that they are present.
            if (location != null) {
                json.put("loc_latitude", location.getLatitude());
                json.put("loc_longitude", location.getLongitude());
                json.put("loc_accuracy", location.getAccuracy());
            }
        } catch (JSONException ignored) {
        }
        handler.success(json.toString());
    }

}
