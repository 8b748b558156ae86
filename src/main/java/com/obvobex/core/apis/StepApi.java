/*
 * Reports step counter data to web script as one JSON object. The object holds a support flag,
 * today's count, the recorded total and today's first time, all read from StepCounterCompat.get().
 */
package com.obvobex.core.apis;

import com.obvobex.core.support.StepCounterCompat;
import com.obvobex.core.web.annotation.JsApi;
import com.obvobex.core.web.bridge.BridgeApi;
import com.obvobex.core.web.bridge.BridgeHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class StepApi extends BridgeApi {

    @JsApi
    public void getStepInfo(final BridgeHandler handler) {
        JSONObject stepInfo = new JSONObject();
        // A JSON error stops filling the object, but whatever keys were already set are still sent
        // through success.
        try {
            stepInfo.put("support", StepCounterCompat.get().isSupportStepCountSensor());
            stepInfo.put("today_step", StepCounterCompat.get().getTodayStepCount());
            stepInfo.put("total_step", StepCounterCompat.get().getRecordStepCount());
            stepInfo.put("first_time", StepCounterCompat.get().getTodayFirstTime());
        } catch (JSONException ignored) {
        }
        handler.success(stepInfo.toString());
    }

}
