/*
 * Checked exception for failed HTTP work that carries the Request it arose from, an ErrorType
 * category and, once attached, the Response. Each subclass fixes the ErrorType in its
 * constructors, so a caller can switch on getErrorType() instead of testing subclasses.
 */
package com.obvobex.core.http.throwables;

import com.obvobex.core.http.model.Request;
import com.obvobex.core.http.model.Response;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the cause constructor; the text constructor leaves it null, so getException()
     * returns null for exceptions built from a message.
     */
    private Exception mException = null;
    private Request mRequest = null;
    /**
     * Stays null until setResponse is called; neither constructor takes a Response.
     */
    private Response mResponse = null;
    private ErrorType mErrorType;

    public HttpException(Request request, ErrorType type, Exception cause) {
        super(cause);
        mRequest = request;
        mException = cause;
        mErrorType = type;
    }

    public HttpException(Request request, ErrorType type, String text) {
        super(text);
        mRequest = request;
        mErrorType = type;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns this so a throw site can chain it, e.g. throw new HttpServerException(req,
     * "bad").setResponse(resp).
     */
    public HttpException setResponse(Response response) {
        mResponse = response;
        return this;
    }

    public Request getRequest() {
        return mRequest;
    }

    public ErrorType getErrorType() {
        return mErrorType;
    }

    public Exception getException() {
        return mException;
    }

    public enum ErrorType {
        AUTH_FAILURE_ERROR,
        NETWORK_ERROR,
        PARSE_ERROR,
        SERVER_ERROR,
        TIMEOUT_ERROR,
        UNKNOWN_ERROR,
        REQUEST_LOCK_ERROR,
        ARGUMENT_ERROR
    }
}
