/*
 * Declares four dialog callbacks, each given the WebView, page URL, message and a result object;
 * the prompt callback also gets a default value and a JsPromptResult.
 */
package com.obvobex.core.web.x5.listener;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebView;

public interface OnDialogListener {

    boolean onJsAlert(WebView view, String url, String message, JsResult result);

    boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result);

    boolean onJsConfirm(WebView view, String url, String message, JsResult result);

    boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);
}
