/*
 * An unchecked error that carries a message describing the broken rule, so callers need no throws
 * clause.
 */
package com.dalbelio.hybrid.exception;

/**
 * A hybrid service declared against the bridge's rules.
 */
public class HybridException extends RuntimeException {
    public HybridException(String message) {
        super(message);
    }
}
