/*
 * Turns a string key into a lowercase hex SHA-256 string and keeps up to 200 results in an
 * LruCache that is locked on each access. The digest is hex-encoded into one shared 64-char
 * buffer, which stays locked while it is filled. If digesting fails, the error is logged and the
 * absolute hashCode is used as the key.
 */
package com.cytavel.ads.util

import android.util.LruCache
import com.cytavel.ads.ext.AdLog
import java.security.MessageDigest

object HashUtils {
    private val HEX_DIGITS by lazy { "0123456789abcdef".toCharArray() }
    /**
     * 64 chars hold exactly the two hex digits for each of the 32 bytes of a SHA-256 digest.
     */
    private val BUFFER by lazy { CharArray(64) }
    private val CACHE by lazy { LruCache<String, String>(200) }

    /**
     * 返回key的SHA-256十六进制串（带缓存），摘要失败时使用hashCode的绝对值
     */
    fun getKeyHash(key: String): String {
        // The lookup and the put are locked separately, so two threads can compute the same key at
        // once, and both then store the same value.
        val cache = synchronized(CACHE) { CACHE[key] }
        if (cache != null) { return cache }

        val hex = sha256Hex(key)?.takeIf { it.isNotEmpty() } ?: Math.abs(key.hashCode()).toString()
        synchronized(CACHE) { CACHE.put(key, hex) }
        return hex
    }

    private fun sha256Hex(input: String): String? {
        return kotlin.runCatching {
            MessageDigest.getInstance("SHA-256")
                .apply { update(input.toByteArray(Charsets.UTF_8)) }
                .digest()
                .toHex()
        }.onFailure(AdLog::logError).getOrNull()
    }

    private fun ByteArray.toHex(): String {
        synchronized(BUFFER) {
            var buffer = BUFFER
            var index = 0
            if (size > 0) {
                do {
                    val byte = this[index].toInt() and 255
                    buffer[index * 2] = HEX_DIGITS[byte ushr 4]
                    buffer[index * 2 + 1] = HEX_DIGITS[byte and 15]
                    index++
                } while (index <= size - 1)
            }
            // The whole buffer is returned, and a 32-byte digest fills all 64 chars.
            return buffer.concatToString()
        }
    }
}
