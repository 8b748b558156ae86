package com.obvobex.core.request.model;

import com.google.gson.annotations.SerializedName;

/**
 * Both fields read as 0 when absent from the JSON.
 */
public class UserTradeModel {
    @SerializedName("type")
    private int type;
    @SerializedName("value")
    private float value;

    public int getType() {
        return type;
    }

    public float getValue() {
        return value;
    }
}
