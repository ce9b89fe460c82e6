/*
 * Builds a cache key from a URL by rebuilding it without its Expires, Signature and OSSAccessKeyId
 * query parameters, so re-signed links to one file share a key.
 */
package com.cytavel.ui.spotlight

import android.net.Uri
import android.text.TextUtils

object CacheKeyBuilder{
    @JvmStatic
    fun buildCacheKey(url: String) : String {
        val uri = Uri.parse(url)
        val builder = Uri.Builder()
        builder.scheme(uri.scheme).authority(uri.authority).path(uri.path)
        // Repeated keys collapse to their first value, and any fragment is dropped.
        for (paramKey in uri.queryParameterNames) {
            if (TextUtils.equals("Expires", paramKey) || TextUtils.equals("Signature", paramKey) || TextUtils.equals("OSSAccessKeyId", paramKey)) {
                continue
            }
            builder.appendQueryParameter(paramKey, uri.getQueryParameter(paramKey))
        }
        return builder.build().toString()
    }
}
