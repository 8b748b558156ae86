/*
 * HttpException whose ErrorType is always UNKNOWN_ERROR, built from the Request plus either a
 * cause Exception or a message text.
 */
package com.obvobex.core.http.throwables;

import com.obvobex.core.http.model.Request;

public class HttpUnKnownException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpUnKnownException(Request request, Exception ex) {
        super(request, ErrorType.UNKNOWN_ERROR, ex);
    }

    public HttpUnKnownException(Request request, String text) {
        super(request, ErrorType.UNKNOWN_ERROR, text);
    }
}
