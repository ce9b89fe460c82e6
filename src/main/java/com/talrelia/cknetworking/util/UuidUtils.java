/*
 * Returns a random UUID as its standard 36-character hyphenated string.
 */
package com.talrelia.cknetworking.util;

import java.util.UUID;

public class UuidUtils {

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

}
