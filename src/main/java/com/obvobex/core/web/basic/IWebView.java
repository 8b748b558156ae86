/*
 * Engine-neutral contract that BasicWebView drives, implemented by the X5 and plain engines it
 * chooses between. The host takes the engine's widget from getView, installs listeners and the
 * cache, stack and bridge settings before opening a URL, and sends JSON strings to the page
 * through callHandler. The flag passed to onDestroy tells the engine whether to tear down fully;
 * BasicWebView passes true on a repeat init and after a failed load.
 */
package com.obvobex.core.web.basic;

import android.view.View;

import com.obvobex.core.web.bridge.BridgeManager;

public interface IWebView {

    View getView();

    void setOnWebOfflineListener(OnWebOfflineListener listener);

    void setOnWebLoadListener(OnWebLoadListener listener);

    void setOnWebErrorListener(OnWebErrorListener listener);

    void setOnWebTitleListener(OnWebTitleListener listener);

    void setOnWebProgressListener(OnWebProgressListener listener);

    void setOnWebDialogListener(OnWebDialogListener listener);

    void setOnWebFileListener(OnWebFileListener listener);

    void setOnWebDownloadListener(OnWebDownloadListener listener);

    void setOnWebConsoleListener(OnWebConsoleListener listener);

    void setOnWebOverrideLinkListener(OnWebOverrideLinkListener listener);

    void setOnWebWindowListener(OnWebWindowListener listener);

    void setUseCache(boolean useCache);

    void setUseStack(boolean useStack);

    void setBridgeManager(BridgeManager bridgeManager);

    String getUrl();

    String getTitle();

    String getCookie(String url);

    boolean canGoBack();

    void goBack();

    void open(String url, boolean force);

    void reload();

    void removeAllViews();

    void callHandler(String json);

    void onResume();

    void onPause();

    void onDestroy(boolean destroy);
}
