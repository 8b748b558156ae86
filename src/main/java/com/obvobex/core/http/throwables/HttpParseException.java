/*
 * HttpException whose ErrorType is always PARSE_ERROR, built from the Request plus either a cause
 * Exception or a message text.
 */
package com.obvobex.core.http.throwables;

import com.obvobex.core.http.model.Request;

public class HttpParseException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpParseException(Request request, Exception ex) {
        super(request, ErrorType.PARSE_ERROR, ex);
    }

    public HttpParseException(Request request, String text) {
        super(request, ErrorType.PARSE_ERROR, text);
    }
}
