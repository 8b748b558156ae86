/*
 * Holds everything one HTTP call needs: method, URL, params, headers, files and timeout, plus the
 * converter used later to decode its response and an optional encrypter. For GET and HEAD, getUrl
 * appends a query string built from getParams. When encoding is on, getParams swaps the plain
 * params for one encrypted field, so both the URL and toString reflect it. toString passes the
 * method, URL and sorted params to Md5Util.toMd5, and OkHttpServer's cache uses that result as its
 * key.
 */
package com.obvobex.core.http.model;

import android.net.Uri;
import android.text.TextUtils;

import com.obvobex.core.http.interfaces.HttpConverter;
import com.obvobex.core.http.interfaces.HttpEncrypt;
import com.obvobex.core.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Request {

    private HttpConverter mConverter;

    private HttpEncrypt mEncrypt;

    private Method mMethod;

    private String mUrl;

    private String mVersion;

    private Map<String, String> mParams, mHeaders;

    private Map<String, FileBody> mFiles;

    private Map<String, Object> mTags;

    /**
     * mTimeout is in milliseconds, as OkHttpInterceptor applies it.
     */
    private long mRequestTime, mTimeout;

    /**
     * mJson selects a JSON body over a form body, and mEncode turns on parameter encryption in
     * getParams.
     */
    private boolean mJson, mEncode;

    public Request(HttpConverter converter,
                   HttpEncrypt encrypt,
                   Method method, String url,
                   String version, Map<String, Object> tags,
                   Map<String, String> params,
                   Map<String, String> headers,
                   Map<String, FileBody> files,
                   long requestTime, long timeout,
                   boolean json, boolean encode) {
        this.mConverter = converter;
        this.mEncrypt = encrypt;
        this.mMethod = method;
        this.mUrl = url;
        this.mVersion = version;
        this.mTags = tags;
        this.mParams = params;
        this.mHeaders = headers;
        this.mFiles = files;
        this.mRequestTime = requestTime;
        this.mTimeout = timeout;
        this.mJson = json;
        this.mEncode = encode;
    }

    public HttpConverter getConverter() {
        return mConverter;
    }

    public long getRequestTime() {
        return mRequestTime;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public Method getMethod() {
        return mMethod;
    }

    public String getUrl() {
        String url = mUrl;
        if (mMethod == Method.GET || mMethod == Method.HEAD) {
            String params = getStringParams();
            url = url.contains("?") ? (url + "&" + params) : (url + "?" + params);
            // Params are already encoded; a space left in the address itself is encoded too.
            url = url.replaceAll(" ", "%20");
        }
        return url;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Built once on the first getParams call with encoding on and then reused, so later changes to
     * mParams do not show up here.
     */
    private Map<String, String> mEncodeParams = null;

    public Map<String, String> getParams() {
        if (isEncode()) {
            if (mEncodeParams == null) {
                mEncodeParams = new HashMap<>();
                String encodeData = "";
                if (mEncrypt != null) {
                    try {
                        // The whole params map is serialized as one JSON object and encrypted; if
                        // that throws or no encrypter is set, the returned map stays empty.
                        encodeData = mEncrypt.encryptData(new JSONObject(mParams).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(encodeData)) {
                    mEncodeParams.put("encrypt_data", encodeData);
                }
            }
            return mEncodeParams;
        }
        return mParams;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public Map<String, FileBody> getFiles() {
        return mFiles;
    }

    public Map<String, Object> getTags() {
        return mTags;
    }

    public boolean isEncode() {
        return mEncode;
    }

    public boolean isJson() {
        return mJson;
    }

    /**
     * Only GET responses count as cacheable.
     */
    public boolean isCacheEnable() {
        return mMethod == Method.GET;
    }

    @Override
    public String toString() {
        return requestHash(this);
    }

    private String getStringParams() {
        if (!getParams().isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : getParams().entrySet()) {
                builder.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue())).append("&");
            }
            // Keys and values are URI-encoded and joined with "&"; deleting the last character
            // drops the trailing "&", so {a=1, b=x y} gives "a=1&b=x%20y" in map iteration order.
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
        return "";
    }


    // 排序Key
    private static List<String> sortMapKey(Map<String, ?> map) {
        List<String> mapKeyList = new ArrayList<String>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            mapKeyList.add(entry.getKey());
        }
        // Sorting makes the hash independent of map iteration order.
        Collections.sort(mapKeyList);
        return mapKeyList;
    }

    /**
     * 计算请求的Hash值
     *
     * @param request
     * @return
     */
    private static String requestHash(Request request) {
        StringBuilder builder = new StringBuilder(request.getMethod().name() + "@" + request.getUrl());
        if (request.getParams() != null && !request.getParams().isEmpty()) {
            builder.append("@P@");
            for (String key : sortMapKey(request.getParams())) {
                builder.append(key).append("=").append(request.getParams().get(key)).append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        return Md5Util.toMd5(builder.toString());
    }

}
