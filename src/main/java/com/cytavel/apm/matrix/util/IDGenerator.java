/*
 * Returns a new random UUID string on every call, 36 characters with hyphens.
 */
package com.cytavel.apm.matrix.util;

import java.util.UUID;

public class IDGenerator {
    public static String getNextId() {
        return UUID.randomUUID().toString();
    }
}
