/*
 * Null-tolerant helpers that turn failure into a default instead of an exception: parsing falls
 * back to the given floats, and runSafely logs the throwable and signals failure with null.
 */
package com.cytavel.magiccube.util

import com.cytavel.magiccube.v2.log.verboseThrowable

fun isNotBlank(s: String?): Boolean = !s.isNullOrBlank()

/**
 * The output is lower-case with two digits per byte, so n bytes give 2n characters.
 */
fun ByteArray.toHexString(): String {
    if (isEmpty()) {
        return ""
    }

    val sb = StringBuilder()
    for (b in this) {
        // Adding 256 forces three hex digits, and dropping the first keeps a zero-padded pair:
        // byte 0x0A gives "10a", which becomes "0a".
        val iStr = ((b.toInt() and 0xff) + 256).toString(radix = 16)
        sb.append(iStr.substring(1))
    }
    return sb.toString()
}

fun parseFloatOr(s: String?, default: Float = 0f): Float {
    return try {
        // Null gives the default, as does any parse error such as "abc".
        s?.toFloat() ?: default
    } catch (t: Throwable) {
        default
    }
}

/**
 * Lets callers tell a missing value apart from an unparsable one.
 */
fun parseFloatWithFallback(
    s: String?,
    errorDefault: Float = 0f,
    nullDefault: Float = 0f
): Float {
    // Only null takes nullDefault: "" and "abc" both give errorDefault.
    return if (s == null) {
        nullDefault
    } else {
        parseFloatOr(s, errorDefault)
    }
}

/**
 * Returns Unit on success and null if the block threw, so callers can chain with ?: to handle
 * failure.
 */
inline fun runSafely(block: () -> Unit): Unit? {
    return try {
        // Because the function is inline, a return inside the block leaves the caller directly and
        // skips the Unit result.
        block()
        Unit
    } catch (t: Throwable) {
        verboseThrowable(t)
        null
    }
}
