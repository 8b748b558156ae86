/*
 * Plain holder of an account's uid and code; both start null and are set and read with no checks.
 */
package com.obvobex.account;

/**
 * 账号信息
 */
public class AccountInfo {

    private String uid;
    private String code;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
