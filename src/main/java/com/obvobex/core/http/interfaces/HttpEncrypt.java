/*
 * Turns a parameter string into encrypted text and may throw.
 */
package com.obvobex.core.http.interfaces;

/**
 * 请求加密接口
 */
public interface HttpEncrypt {

    String encryptData(String params) throws Exception;

}
