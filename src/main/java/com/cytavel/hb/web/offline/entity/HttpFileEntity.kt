/*
 * Carries a fetched file's URL, content type, bytes and whether it came from cache.
 */
package com.cytavel.hb.web.offline.entity

data class HttpFileEntity(
    val url: String,
    val contentType: String,
    val data: ByteArray,
    val fromCache: Boolean
) {
    /**
     * Equality compares url, contentType and fromCache but ignores the byte content. hashCode uses
     * only url and contentType, so any two equal objects still share a hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as HttpFileEntity

        if (url != other.url) return false
        if (contentType != other.contentType) return false
        if (fromCache != other.fromCache) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + contentType.hashCode()
        return result
    }
}
