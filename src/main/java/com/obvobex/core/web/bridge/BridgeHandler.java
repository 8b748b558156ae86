/*
 * Carries one request id and turns success or failure into onCallback, with status 0 or 1, an
 * optional response and that id.
 */
package com.obvobex.core.web.bridge;

public abstract class BridgeHandler {
    private String mRequestId;
    /**
     * Package-private, so only classes in this package create handlers.
     */
    BridgeHandler(String requestId) {
        mRequestId = requestId;
    }
    public void success(String resp) {
        onCallback(0, resp, mRequestId);
    }
    public void success() {
        onCallback(0, null, mRequestId);
    }
    public void failure(String resp) {
        onCallback(1, resp, mRequestId);
    }
    public void failure() {
        onCallback(1, null, mRequestId);
    }
    protected abstract void onCallback(int status, String resp, String requestId);
}
