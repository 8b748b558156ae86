/*
 * Lets page script open links and other apps and ask which apps are installed, through QDoo and
 * PackageUtil.
 */
package com.obvobex.core.apis;

import com.obvobex.core.QDoo;
import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.utils.PackageUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;

import java.util.List;

import org.json.JSONArray;

/**
 * APP相关API
 *
 */
public class AppApi extends BridgeApi {

    @JsApi
    public void openUrl(String data) {
        JsonUtil.Entity entity = JsonUtil.parseEntity(data);
        // The whole request, not only url, becomes a Bundle passed along with the link.
        QDoo.openLink(getActivity(), entity.getString("url"), JsonUtil.jsonToBundle(data));
    }

    @JsApi
    public void openApp(String data) {
        JsonUtil.Entity entity = JsonUtil.parseEntity(data);
        // Here only the params field, itself a JSON string, becomes the Bundle.
        PackageUtil.openApp(getActivity(), entity.getString("package_name"),
                JsonUtil.jsonToBundle(entity.getString("params")));
    }

    @JsApi
    public String checkAppExist(String data) {
        JsonUtil.Entity entity = JsonUtil.parseEntity(data);
        // Concatenation turns the boolean into the text "true" or "false".
        return "" + PackageUtil.checkAppInstalled(getContext(), entity.getString("package_name"));
    }

    @JsApi
    public String getAppList(String data) {
        // The request data is not read; the reply is a JSON array of package-name strings.
        JSONArray list = new JSONArray();
        List<String> packageNameList = PackageUtil.getAppPackageList(getContext());
        for (int i = 0; i < packageNameList.size(); i++) {
            list.put(packageNameList.get(i));
        }

        return list.toString();
    }

}
