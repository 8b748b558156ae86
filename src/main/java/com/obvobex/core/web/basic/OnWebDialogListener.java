/*
 * Hooks for page alert, confirm, prompt and before-unload dialogs; each receives a result object
 * for answering the page and returns a boolean to the engine.
 */
package com.obvobex.core.web.basic;

import android.view.View;

public interface OnWebDialogListener {

    boolean onJsAlert(View webView, String url, String message, BasicJsResult result);

    boolean onJsConfirm(View webView, String url, String message, BasicJsResult result);

    boolean onJsPrompt(View webView, String url, String message, String defaultValue, BasicJsPromptResult result);

    boolean onJsBeforeUnload(View webView, String url, String message, BasicJsResult result);
}
