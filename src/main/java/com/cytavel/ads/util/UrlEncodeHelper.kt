/*
 * Uses form encoding, so "a b&c" becomes "a+b%26c"; null in or any failure gives null.
 */
package com.cytavel.ads.util

import java.net.URLEncoder

/** URL-encodes (UTF-8) a value for a tracking URL's query. */
object UrlEncodeHelper {
    @JvmStatic
    fun encode(value: String?): String? {
        if (value == null) return null
        return try {
            URLEncoder.encode(value, "UTF-8")
        } catch (e: Exception) {
            null
        }
    }
}
