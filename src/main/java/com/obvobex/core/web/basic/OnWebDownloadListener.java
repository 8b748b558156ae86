/*
 * Called when the page starts a download; BasicWebView hands it to DownloadUtil.
 */
package com.obvobex.core.web.basic;

public interface OnWebDownloadListener {

    boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
