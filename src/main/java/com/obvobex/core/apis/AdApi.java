/*
 * Lets page script show or hide an ad through AdManager. Both calls parse the request and require
 * the bridge context to be an Activity. They then pass the request's extra data and a listener to
 * AdManager. The listener supplies the host page's ad view and turns the outcome into a JSON reply
 * for the script.
 */
package com.obvobex.core.apis;

import android.app.Activity;
import android.content.Context;

import com.obvobex.core.ad.IAdListener;
import com.obvobex.core.ad.IAdView;
import com.obvobex.core.manager.AdManager;
import com.obvobex.core.ui.BaseSuperActivity;
import com.obvobex.core.utils.JsonUtil;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;
import com.obvobex.core.web.bridge.BridgeHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告API
 *
 */
public class AdApi extends BridgeApi {

    @JsApi
    public void showAd(final String data, final BridgeHandler handler) {

        final Context context = getContext();
        final JsonUtil.Entity entity = JsonUtil.parseEntity(data);

        // Without an Activity nothing is shown and the script gets a failure with no body.
        if (!(context instanceof Activity)) {
            handler.failure();
            return;
        }

        AdManager.showAd((Activity) context, entity.getExtra(), new IAdListener() {

            @Override
            public IAdView getAdView() {
                // Only a BaseSuperActivity supplies an ad view; any other activity gives null.
                if (context instanceof BaseSuperActivity) {
                    return ((BaseSuperActivity) context).getAdView();
                }

                return null;
            }

            // Show, click, hide and load events are not passed to the script; only onResult and
            // onError answer it.
            @Override
            public void onShow() {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onLoad() {

            }

            @Override
            public void onResult(boolean isSuccess) {
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("result", isSuccess);
                } catch (JSONException ignored) {
                }
                // Replies with a body such as {"result":true}.
                handler.success(resultJson.toString());
            }

            @Override
            public void onError(String message) {

                JSONObject resultJson = new JSONObject();
                try {
                    // org.json drops a null value, so a null message gives a reply of {}.
                    resultJson.put("msg", message);
                } catch (JSONException ignored) {
                }
                handler.failure(resultJson.toString());

            }
        });
    }

    @JsApi
    public void hideAd(final String data, final BridgeHandler handler) {
        final Context context = getContext();
        final JsonUtil.Entity entity = JsonUtil.parseEntity(data);

        if (!(context instanceof Activity)) {
            handler.failure();
            return;
        }

        // Same flow as showAd, with AdManager.hideAd doing the work and the same result and error
        // replies.
        AdManager.hideAd((Activity) context, entity.getExtra(), new IAdListener() {

            @Override
            public IAdView getAdView() {
                if (context instanceof BaseSuperActivity) {
                    return ((BaseSuperActivity) context).getAdView();
                }

                return null;
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onLoad() {

            }

            @Override
            public void onResult(boolean isSuccess) {

                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("result", isSuccess);
                } catch (JSONException ignored) {
                }
                handler.success(resultJson.toString());
            }

            @Override
            public void onError(String message) {

                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("msg", message);
                } catch (JSONException ignored) {
                }
                handler.failure(resultJson.toString());
            }

        });
    }

}
