/*
 * HTTP verbs; value() gives the constant's name, e.g. POST gives "POST".
 */
package com.obvobex.core.http.model;

/**
 * 请求方式
 */
public enum Method {
    GET,
    POST,
    PUT,
    DELETE,
    HEAD,
    PATCH;

    public String value() {
        return name();
    }
}
