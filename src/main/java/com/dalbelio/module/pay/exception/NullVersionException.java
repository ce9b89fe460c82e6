/*
 * Unchecked exception type with no-argument and message constructors.
 */
package com.dalbelio.module.pay.exception;

public class NullVersionException extends RuntimeException {
    public NullVersionException() {
    }

    public NullVersionException(String message) {
        super(message);
    }

}
