/*
 * HttpException whose ErrorType is always NETWORK_ERROR, built from the Request plus either a
 * cause Exception or a message text.
 */
package com.obvobex.core.http.throwables;

import com.obvobex.core.http.model.Request;

public class HttpNetworkException extends HttpException {

    private static final long serialVersionUID = 1L;

    public HttpNetworkException(Request request, Exception ex) {
        super(request, ErrorType.NETWORK_ERROR, ex);
    }

    public HttpNetworkException(Request request, String text) {
        super(request, ErrorType.NETWORK_ERROR, text);
    }
}
