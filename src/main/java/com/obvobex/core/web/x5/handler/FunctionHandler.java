/*
 * Builds a javascript: URL that calls a named global function only if it exists, then loads that
 * URL into the given web view. Each parameter is escaped by the other web view's handler and
 * passed as a single-quoted string.
 */
package com.obvobex.core.web.x5.handler;

import com.tencent.smtt.sdk.WebView;

public class FunctionHandler {

    private static final String FUNC_FORMAT = "javascript:window.%s && window.%s()";
    private static final String FUNC_FORMAT_WITH_PARAMETERS_START = "javascript:window.%s && window.%s(";
    private static final String FUNC_FORMAT_WITH_PARAMETERS_PARAMS = "'%s'";
    private static final String FUNC_FORMAT_WITH_PARAMETERS_END = ")";

    public static void call(WebView view, String functionName, String... functionParam) {
        // A null or empty name loads nothing.
        if (functionName == null || functionName.length() <= 0) {
            return;
        }
        // 没有参数
        if (functionParam == null) {
            String execFunc = String.format(FUNC_FORMAT, functionName, functionName);
            view.loadUrl(execFunc);
            return;
        }

        // For the name cb and parameters that escape to a and b, this loads javascript:window.cb
        // && window.cb('a','b'). With no arguments the varargs array is empty, and the result ends
        // in ().
        StringBuilder execFunc = new StringBuilder();
        execFunc.append(String.format(FUNC_FORMAT_WITH_PARAMETERS_START, functionName, functionName));

        StringBuilder params = new StringBuilder();
        for (String str : functionParam) {
            // The same escaping as the system web view's handler, so quotes and line breaks survive.
            str = com.obvobex.core.web.web.handler.FunctionHandler.escapeParameter(str);
            params.append(String.format(FUNC_FORMAT_WITH_PARAMETERS_PARAMS, str));
            params.append(",");
        }

        // The loop leaves a comma after the last parameter. Cutting one character removes it, and
        // an empty list has nothing to cut.
        if (params.length() > 0) {
            params = new StringBuilder(params.substring(0, params.length() - 1));
        }
        execFunc.append(params);
        execFunc.append(FUNC_FORMAT_WITH_PARAMETERS_END);
        view.loadUrl(execFunc.toString());
    }
}
