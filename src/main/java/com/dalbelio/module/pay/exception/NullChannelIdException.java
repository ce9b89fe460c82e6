/*
 * Unchecked exception type with no-argument and message constructors; callers need not declare it.
 */
package com.dalbelio.module.pay.exception;

public class NullChannelIdException extends RuntimeException {

    public NullChannelIdException() {
    }

    public NullChannelIdException(String message) {
        super(message);
    }

}
