/*
 * Key policy: an ignore switch plus the keys and regexs string arrays.
 */
package com.cytavel.networking.http.core.cache

/**
 * Which body fields go into a request's cache key, carried as the request's tag.
 */
interface CacheKey {
    fun ignore(): Boolean
    fun keys(): Array<String>
    fun regexs(): Array<String>
}
