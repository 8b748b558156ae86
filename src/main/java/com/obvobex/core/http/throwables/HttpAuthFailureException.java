/*
 * HttpException whose ErrorType is always AUTH_FAILURE_ERROR, built from the Request plus either a
 * cause Exception or a message text.
 */
package com.obvobex.core.http.throwables;

import com.obvobex.core.http.model.Request;

public class HttpAuthFailureException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpAuthFailureException(Request request, Exception ex) {
        super(request, ErrorType.AUTH_FAILURE_ERROR, ex);
    }

    public HttpAuthFailureException(Request request, String text) {
        super(request, ErrorType.AUTH_FAILURE_ERROR, text);
    }
}
