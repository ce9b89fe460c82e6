/*
 * String extensions that parse or reformat numbers and fall back to a fixed value instead of
 * throwing NumberFormatException.
 */
package com.cytavel.map.util

import java.text.DecimalFormat

/**
 * Only the ASCII space is removed; tabs and other whitespace stay.
 */
fun String.removeSpaces() = this.replace(" ", "")

/**
 * 转换评分格式
 */
fun String.formatRate(): String {
    // One decimal place: "4" gives "4.0" and "4.56" gives "4.6"; empty or non-numeric input gives
    // "".
    if (isEmpty()) return ""

    var rateString = ""
    try {
        rateString = DecimalFormat("#0.0").format(toFloat())
    } catch (e: NumberFormatException) {
    }

    return rateString
}

/**
 * Unparseable input, such as "12a" or "", returns 0.
 */
fun String.toLongOrZero(): Long {
    var result: Long = 0
    try {
        result = this.toLong()
    } catch (e: NumberFormatException) {
    }

    return result
}

fun String.toDoubleOrZero(): Double {
    var result: Double = 0.0
    try {
        result = this.toDouble()
    } catch (e: NumberFormatException) {
    }

    return result
}

/**
 * A null receiver or unparseable text returns d; the Double, Int and Long variants below follow
 * the same rule.
 */
fun String?.toFloatOr(d: Float = 0f): Float {
    try {
        if (this != null) {
            return this.toFloat()
        }
    } catch (e: NumberFormatException) {
    }
    return d
}

fun String?.toDoubleOr(d: Double = 0.0): Double {
    try {
        if (this != null) {
            return this.toDouble()
        }
    } catch (e: NumberFormatException) {
    }
    return d
}

fun String?.toIntOr(d: Int = 0): Int {
    try {
        if (this != null) {
            return this.toInt()
        }
    } catch (e: NumberFormatException) {
    }
    return d
}

fun String?.toLongOr(d: Long = 0): Long {
    try {
        if (this != null) {
            return this.toLong()
        }
    } catch (e: NumberFormatException) {
    }
    return d
}
