/*
 * Wraps raw response bytes and offers them as bytes, as text, or as a JSONObject.
 */
package com.obvobex.core.http.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求返回数据处理
 */
public class HttpData {

    private byte[] bytes;

    public HttpData(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] bytes() {
        return bytes;
    }

    public String string() {
        if (bytes() == null) {
            return "";
        }
        // Decodes with the platform default charset, and null bytes give an empty string.
        return new String(bytes());
    }

    public JSONObject json() {
        try {
            return new JSONObject(string());
        } catch (JSONException e) {
            // Text that is not a JSON object, including empty text, yields an empty JSONObject
            // instead of an error.
            return new JSONObject();
        }
    }

}
