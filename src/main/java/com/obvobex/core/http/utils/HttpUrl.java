package com.obvobex.core.http.utils;

import android.text.TextUtils;

import com.obvobex.core.http.model.Method;

/**
 * 请求地址
 */
public class HttpUrl {

    /**
     * Joins the server url and the path with exactly one "/" between them. A path that is already
     * an http(s) address is used as it is; an empty path gives the server url. Query params are
     * added later by the request, so the method does not change the address.
     */
    public static String parseURL(String serverUrl, String path, Method method) {
        if (TextUtils.isEmpty(path)) {
            return serverUrl == null ? "" : serverUrl;
        }
        String lower = path.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return path;
        }
        if (TextUtils.isEmpty(serverUrl)) {
            return path;
        }
        String base = serverUrl;
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return path.startsWith("/") ? base + path : base + "/" + path;
    }
}
