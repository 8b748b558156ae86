/*
 * HttpException whose ErrorType is always REQUEST_LOCK_ERROR, built from the Request plus either a
 * cause Exception or a message text.
 */
package com.obvobex.core.http.throwables;

import com.obvobex.core.http.model.Request;

public class HttpRequestLockException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpRequestLockException(Request request, Exception ex) {
        super(request, ErrorType.REQUEST_LOCK_ERROR, ex);
    }

    public HttpRequestLockException(Request request, String text) {
        super(request, ErrorType.REQUEST_LOCK_ERROR, text);
    }
}
