/*
 * Per-request cache policy: a cache-only switch, a forced-invalidation switch, and a maximum cache
 * time measured in unit().
 */
package com.cytavel.networking.http.core.cache

import java.util.concurrent.TimeUnit

/**
 * Cache settings of one request, carried as the request's tag; requests without it are not cached.
 */
interface Cache {
    fun cacheOnly(): Boolean
    fun mustInvalidate(): Boolean
    fun maxCacheTime(): Long
    fun unit(): TimeUnit
}
