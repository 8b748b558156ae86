/*
 * HttpException whose ErrorType is always SERVER_ERROR, built from the Request plus either a cause
 * Exception or a message text.
 */
package com.obvobex.core.http.throwables;

import com.obvobex.core.http.model.Request;

public class HttpServerException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpServerException(Request request, Exception ex) {
        super(request, ErrorType.SERVER_ERROR, ex);
    }

    public HttpServerException(Request request, String text) {
        super(request, ErrorType.SERVER_ERROR, text);
    }
}
