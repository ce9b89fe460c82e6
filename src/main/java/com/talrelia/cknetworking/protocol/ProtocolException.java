/*
 * A checked exception, so decode paths must catch or declare it. The constructors mirror
 * Exception's message, cause and combined forms.
 */
package com.talrelia.cknetworking.protocol;

/**
 * A frame of the long connection that cannot be decoded (wrong version, bad charset, short buffer).
 */
public class ProtocolException extends Exception {

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProtocolException(Throwable cause) {
        super(cause);
    }
}
