/*
 * Holds no members, and the private constructor keeps it from being instantiated.
 */
package com.c.util;

public final class Utils {

    private Utils() {
    }
}
