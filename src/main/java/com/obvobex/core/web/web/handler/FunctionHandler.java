/*
 * Runs a named global JavaScript function inside a WebView by loading a javascript: URL. The URL
 * first checks that the name exists on window, so a missing function does nothing instead of
 * throwing. call builds that URL, and escapeParameter turns each argument into text that fits
 * inside a single-quoted JavaScript string.
 */
package com.obvobex.core.web.web.handler;

import android.webkit.WebView;

public class FunctionHandler {

    private static final String FUNC_FORMAT = "javascript:window.%s && window.%s()";

    private static final String FUNC_FORMAT_WITH_PARAMETERS_START = "javascript:window.%s && window.%s(";
    private static final String FUNC_FORMAT_WITH_PARAMETERS_PARAMS = "'%s'";
    private static final String FUNC_FORMAT_WITH_PARAMETERS_END = ")";

    public static void call(WebView wv, String funcName, String... parameters) {
        // A null or empty funcName loads nothing. The name is inserted as-is and is not escaped.
        if (funcName != null && funcName.length() > 0) {
            // A varargs call with no arguments passes an empty array, not null, so this branch
            // runs only for an explicit null; with an empty array the loop adds nothing and the
            // else branch still yields f().
            if (parameters == null) {
                // 执行无参函数
                wv.loadUrl(String.format(FUNC_FORMAT, funcName, funcName));
            } else {
                // 执行有参函数
                String start = String.format(FUNC_FORMAT_WITH_PARAMETERS_START, funcName, funcName);
                // 拼接参数
                StringBuilder params = new StringBuilder();
                for (int i = 0, len = parameters.length; i < len; i++) {
                    String parameter = parameters[i];
                    String replacement = escapeParameter(parameter);
                    params.append(String.format(FUNC_FORMAT_WITH_PARAMETERS_PARAMS, replacement));
                    params.append(",");
                }
                // 去除逗号
                if (params.length() > 0) {
                    params = new StringBuilder(params.substring(0, params.length() - 1));
                }
                // For call(wv, "show", "it's", "x") this loads javascript:window.show &&
                // window.show('it\'s','x').
                wv.loadUrl(start + params + FUNC_FORMAT_WITH_PARAMETERS_END);
            }
        }
    }

    public static String escapeParameter(String parameter) {
        // A null element reaches parameter.length() and throws a NullPointerException; the extra
        // 16 is only starting room for escapes.
        StringBuilder sb = new StringBuilder(parameter.length() + 16);
        for (int i = 0, len = parameter.length(); i < len; i++) {
            char c = parameter.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                case '%':
                    sb.append("\\u0025");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }
}
