package com.obvobex.core.request.api;

import com.google.gson.annotations.SerializedName;

/**
 * 接口响应（无数据）
 *
 * The envelope read without its data, e.g. to find the code of a failed answer.
 */
public class ApiResponseEmpty {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;

    public int getCode() {
        return code;
    }
}
