/*
 * Keeps the object passed at construction; no code in the class reads it.
 */
package com.obvobex.core.web.basic;

public class BasicSslError {

    private final Object mBase;

    public BasicSslError(Object base) {
        this.mBase = base;
    }

}
