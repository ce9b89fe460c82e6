/*
 * Unchecked exception type with no-argument, message and message-with-cause constructors.
 */
package com.dalbelio.module.pay.exception;

public class FormatException extends RuntimeException {

    public FormatException() {
    }

    public FormatException(String message) {
        super(message);
    }

    public FormatException(String message, Throwable cause) {
        super(message, cause);
    }

}
