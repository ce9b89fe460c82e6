/*
 * Fixed result codes with their messages. Zero means the call succeeded, and each failure has its
 * own negative code, so the page can tell a missing method from a missing classMap.
 */
package com.dalbelio.hybrid.control;

/**
 * Result codes of a callNative call.
 */
public enum HybridCode implements HyProto {
    OK(0, "ok"),
    FAIL(-1, "fail"),
    NOTEXIST(-2, "method does not exist"),
    NOTEXIST_CLASSMAP(-3, "classMap does not exist");

    private final int code;
    private final String msg;

    HybridCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        return msg;
    }
}
