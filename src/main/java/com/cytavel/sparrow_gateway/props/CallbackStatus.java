/*
 * Each constant pairs a negative numeric code with a readable message; FAILURE, for example,
 * reports code -1 with the message "failure".
 */
package com.cytavel.sparrow_gateway.props;

/**
 * The error results a Flutter call can end with: a code (sent as the error code string) and a message.
 */
public enum CallbackStatus {
    FAILURE(-1, "failure"),
    NOT_IMPLEMENTED(-2, "not implemented"),
    REDUPLID_SERVICE(-3, "service registered twice");

    private int code;
    private String message;

    /**
     * Codes count down from -1 in declaration order, so each constant has its own code.
     */
    CallbackStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
