/*
 * Describes a web resource by its encoding, its MIME type and a stream of its content.
 */
package com.obvobex.core.web.basic;

import java.io.InputStream;

public interface BasicWebResource {
    String getEncoding();

    InputStream getInputStream();

    String getMimeType();
}
