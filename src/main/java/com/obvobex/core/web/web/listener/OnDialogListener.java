/*
 * Callbacks for the four JavaScript dialogs (alert, confirm, prompt, before-unload), each given
 * the page URL, message and result object.
 */
package com.obvobex.core.web.web.listener;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

public interface OnDialogListener {

    boolean onJsAlert(WebView wv, String url, String message, JsResult result);

    boolean onJsConfirm(WebView wv, String url, String message, JsResult result);

    /**
     * Prompt alone also gets the default input value and a JsPromptResult.
     */
    boolean onJsPrompt(WebView wv, String url, String message, String defaultValue, JsPromptResult result);

    boolean onJsBeforeUnload(WebView wv, String url, String message, JsResult result);

}
