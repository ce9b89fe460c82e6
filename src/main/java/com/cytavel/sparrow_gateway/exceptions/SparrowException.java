/*
 * Unchecked exception carrying a CallbackStatus; FlutterServiceInflater throws it with code 2001
 * when a loaded service class lacks its annotation.
 */
package com.cytavel.sparrow_gateway.exceptions;

import com.cytavel.sparrow_gateway.props.CallbackStatus;

public class SparrowException extends RuntimeException {
    private CallbackStatus status;

    public SparrowException(CallbackStatus status) {
        super();
        this.status = status;
    }

    /**
     * Takes CallbackStatus.FAILURE and overwrites its code and message with the given values.
     */
    public SparrowException(int code, String message) {
        super();
        CallbackStatus status = CallbackStatus.FAILURE;
        status.setCode(code);
        status.setMessage(message);
        this.status = status;
    }

    public CallbackStatus getStatus() {
        return status;
    }

    public void setStatus(CallbackStatus status) {
        this.status = status;
    }
}
