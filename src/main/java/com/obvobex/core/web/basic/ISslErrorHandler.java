package com.obvobex.core.web.basic;

/**
 * Decision for a request that hit an SSL certificate error.
 */
public interface ISslErrorHandler {

    /**
     * Proceed with the SSL certificate.
     */
    void proceed();

    /**
     * Cancel this request and all pending requests for the WebView that had this SslErrorHandler.
     */
    void cancel();
}
