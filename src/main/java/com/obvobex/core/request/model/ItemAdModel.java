/*
 * Describes one ad slot parsed by Gson and flattens it into an Android Bundle through getParams.
 */
package com.obvobex.core.request.model;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ItemAdModel {
    @SerializedName("group")
    private String group;
    @SerializedName("type")
    private String type;
    @SerializedName("app_id")
    private String appId;
    @SerializedName("slot_id")
    private String slotId;
    /**
     * Initialised to an empty map, but an explicit null for extras in the JSON replaces it with
     * null, hence the null check in getParams.
     */
    @SerializedName("extras")
    private Map<String, String> extras = new HashMap<>();

    public String getGroup() {
        return group;
    }

    public String getType() {
        return type;
    }

    public String getAppId() {
        return appId;
    }

    public String getSlotId() {
        return slotId;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Puts the four fixed keys first and the extras after them, so an extras key such as type
     * overwrites the fixed value of the same name.
     */
    public Bundle getParams() {
        Bundle params = new Bundle();
        params.putString("group", getGroup());
        params.putString("type", getType());
        params.putString("app_id", getAppId());
        params.putString("slot_id", getSlotId());
        if (getExtras() != null) {
            for (String key : getExtras().keySet()) {
                params.putString(key, getExtras().get(key));
            }
        }
        return params;
    }
}
