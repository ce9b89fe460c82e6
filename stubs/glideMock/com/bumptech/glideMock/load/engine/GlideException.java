// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// why a load failed.
package com.bumptech.glideMock.load.engine;

public final class GlideException extends Exception {
    /**
     * Keeps a single cause, unlike Glide 4's GlideException, which can also take a list of causes
     * and reports them through getRootCauses.
     */
    public GlideException(String message, Throwable cause) {
        super(message, cause);
    }
}
