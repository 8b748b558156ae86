package com.obvobex.core.request.api;

import com.google.gson.annotations.SerializedName;

/**
 * 接口响应
 *
 * Envelope of every API answer: a code, a message and the data of type T.
 */
public class ApiResponse<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}
