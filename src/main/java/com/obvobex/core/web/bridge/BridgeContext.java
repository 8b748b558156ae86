/*
 * Host side a bridge answers to: callBack replies to one request by its id, and callEvent takes an
 * event name and a payload.
 */
package com.obvobex.core.web.bridge;

import android.app.Activity;

import com.obvobex.core.web.basic.BasicWebView;

public interface BridgeContext {
    void callBack(String callback, int status, String resp, String requestId);
    void callEvent(String event, String resp);
    Activity getActivity();
    BasicWebView getWebView();
}
