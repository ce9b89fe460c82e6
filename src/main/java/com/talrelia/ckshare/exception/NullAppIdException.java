package com.talrelia.ckshare.exception;

/**
 * the exception is thrown when appId is null
 */
public class NullAppIdException extends RuntimeException {

    /**
     * Fixed serialVersionUID keeps the serialized form compatible.
     */
    private static final long serialVersionUID = 5162710183389028792L;

    public NullAppIdException() {
    }

    /**
     * This is unchecked, so callers need not catch it even though the interfaces declare it.
     */
    public NullAppIdException(String detailMessage) {
        super(detailMessage);
    }
}
