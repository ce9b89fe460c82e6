/*
 * Unchecked exception type with no-argument and message constructors; callers need not declare it.
 */
package com.dalbelio.module.pay.exception;

public class NullTokenOrKeyException extends RuntimeException {

    public NullTokenOrKeyException() {
    }

    public NullTokenOrKeyException(String message) {
        super(message);
    }

}
