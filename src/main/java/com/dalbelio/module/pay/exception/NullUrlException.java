/*
 * Unchecked exception type with no-argument and message constructors.
 */
package com.dalbelio.module.pay.exception;

public class NullUrlException extends RuntimeException {
    public NullUrlException() {
    }

    public NullUrlException(String message) {
        super(message);
    }

}
