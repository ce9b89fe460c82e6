/*
 * Hashes the UTF-8 bytes of a text with MD5; null in, or any failure of the digest, gives null.
 */
package com.cytavel.ads.util

import java.security.MessageDigest

/** MD5 (lower-case hex) of a text, as tracking URLs carry hashed ids. */
object HashHelper {
    @JvmStatic
    fun hash(value: String?): String? {
        if (value == null) return null
        return try {
            // %02x pads each byte to two digits and treats a negative Byte as unsigned, so 0x0a
            // gives 0a and -1 gives ff; 16 bytes make 32 characters.
            MessageDigest.getInstance("MD5").digest(value.toByteArray())
                .joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            null
        }
    }
}
