/*
 * Gson model of a user trade entry: an int type and a float value, both zero when absent.
 */
package com.obvobex.core.request.model;

import com.google.gson.annotations.SerializedName;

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
