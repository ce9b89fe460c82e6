package com.talrelia.ckshare.exception;

/**
 * describe failure of building share entity
 */
public class ShareEntityPrepareFailed extends Exception {
    /**
     * Checked exception; a message is required.
     */
    public ShareEntityPrepareFailed(String message) {
        super(message);
    }
}
