/*
 * Result of one request: body bytes wrapped in HttpData, headers, status code and the originating
 * Request. Body accessors delegate to HttpData, and typed decoding goes through the Request's
 * converter, so a Response with no Request or no converter cannot produce an object.
 */
package com.obvobex.core.http.model;

import com.obvobex.core.http.interfaces.HttpData;
import com.obvobex.core.http.interfaces.HttpResponse;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求响应数据实体
 */
public final class Response implements HttpResponse {

    /**
     * Stays 200 unless setStatusCode is called, and the cached responses rebuilt in OkHttpServer
     * never call it.
     */
    private int mStatusCode = HttpURLConnection.HTTP_OK;

    private HttpData mData;

    private Map<String, String> mHeaders;

    private Request mRequest;

    private long mResponseTime;

    /**
     * Starts as an empty list, and getErrors returns this list itself rather than a copy.
     */
    private List<Exception> mErrors = new ArrayList<>();

    public Response(Request request, byte[] data, Map<String, String> headers) {
        this.mRequest = request;
        this.mData = new HttpData(data);
        this.mHeaders = headers;
        // Stamped at construction, so a Response rebuilt from cache carries the read time, not the
        // original fetch time.
        mResponseTime = System.currentTimeMillis();
    }

    public Request getRequest() {
        return mRequest;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    @Override
    public byte[] getBody() {
        return mData.bytes();
    }

    @Override
    public String getBodyString() {
        return mData.string();
    }

    @Override
    public JSONObject getBodyJson() {
        return mData.json();
    }

    @Override
    public <T> T getBodyObject(Type cls) throws Exception {
        if (mRequest != null && mRequest.getConverter() != null) {
            return mRequest.getConverter().converterData(cls, mData);
        }
        // Returning null here makes OnHttpCallback report a parse failure.
        return null;
    }

    @Override
    public long getResponseTime() {
        return mResponseTime;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public List<Exception> getErrors() {
        return mErrors;
    }

    @Override
    public String toString() {
        return "Response{" +
                "mStatusCode=" + mStatusCode +
                ", mData=" + mData +
                ", mRequest=" + mRequest +
                ", mResponseTime=" + mResponseTime +
                ", mErrors=" + mErrors +
                '}';
    }
}
