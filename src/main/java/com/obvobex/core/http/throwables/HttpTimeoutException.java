/*
 * HttpException whose ErrorType is always TIMEOUT_ERROR, built from the Request plus either a
 * cause Exception or a message text.
 */
package com.obvobex.core.http.throwables;

import com.obvobex.core.http.model.Request;

public class HttpTimeoutException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpTimeoutException(Request request, Exception ex) {
        super(request, ErrorType.TIMEOUT_ERROR, ex);
    }

    public HttpTimeoutException(Request request, String text) {
        super(request, ErrorType.TIMEOUT_ERROR, text);
    }
}
