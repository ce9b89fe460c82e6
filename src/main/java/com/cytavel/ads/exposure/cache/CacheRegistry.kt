/*
 * Keeps one Cache per file name, building it with FifoCache.create on first request and returning
 * the stored instance after that, so later maxCount and version arguments don't apply.
 */
package com.cytavel.ads.exposure.cache

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

object CacheRegistry {
    private val cacheMap: ConcurrentHashMap<String, Cache> by lazy { ConcurrentHashMap() }

    fun getCache(context: Context, fileName: String, maxCount: Int, version: Int): Cache {
        val cache = cacheMap[fileName] ?: FifoCache.create(
            context.applicationContext,
            fileName,
            maxCount,
            version
        )
        cacheMap[fileName] = cache
        return cache
    }
}
