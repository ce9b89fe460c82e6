/*
 * Thin wrappers over Objects.requireNonNull: each returns the argument, or throws
 * NullPointerException (with the given message, if any) when it is null.
 */
package com.talrelia.cknetworking.util;

import java.util.Objects;

public final class Preconditions {

    public static <T> T requireNonNull(T obj) {
        return Objects.requireNonNull(obj);
    }

    public static <T> T requireNonNull(T obj, String message) {
        return Objects.requireNonNull(obj, message);
    }

    private Preconditions() {
        // prevent instantiation
    }

}
