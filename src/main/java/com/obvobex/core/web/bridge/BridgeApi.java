/*
 * Base class for objects whose annotated methods script calls reach. The getters read the web
 * view, context and activity from whatever context was set most recently before a call.
 */
package com.obvobex.core.web.bridge;

import android.app.Activity;
import android.content.Context;

import com.obvobex.core.web.basic.BasicWebView;

public abstract class BridgeApi {

    /**
     * Holds whatever setContext was given. Only a BridgeContext feeds the getters below; any other
     * object makes them return null, while getTarget still returns it.
     */
    private Object mTarget; // BridgeContext

    public void setContext(Object target) {
        mTarget = target;
    }

    private BridgeContext getBridgeContext() {
        if (mTarget != null && mTarget instanceof BridgeContext) {
            return (BridgeContext) mTarget;
        } else {
            return null;
        }
    }

    public Object getTarget() {
        return mTarget;
    }

    public Context getContext() {
        BridgeContext bridgeContext = getBridgeContext();
        return bridgeContext != null ? bridgeContext.getWebView().getContext() : null;
    }

    public Activity getActivity() {
        BridgeContext bridgeContext = getBridgeContext();
        return bridgeContext != null ? bridgeContext.getActivity() : null;
    }

    public BasicWebView getWebView() {
        BridgeContext bridgeContext = getBridgeContext();
        return bridgeContext != null ? bridgeContext.getWebView() : null;
    }

}
