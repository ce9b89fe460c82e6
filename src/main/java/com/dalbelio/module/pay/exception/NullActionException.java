/*
 * Unchecked exception type with no-argument and message constructors.
 */
package com.dalbelio.module.pay.exception;

public class NullActionException extends RuntimeException {
    public NullActionException() {
    }

    public NullActionException(String message) {
        super(message);
    }

}
