/*
 * HttpException whose ErrorType is always ARGUMENT_ERROR, built from the Request plus either a
 * cause Exception or a message text.
 */
package com.obvobex.core.http.throwables;

import com.obvobex.core.http.model.Request;

public class HttpArgumentException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpArgumentException(Request request, Exception ex) {
        super(request, ErrorType.ARGUMENT_ERROR, ex);
    }

    public HttpArgumentException(Request request, String text) {
        super(request, ErrorType.ARGUMENT_ERROR, text);
    }
}
