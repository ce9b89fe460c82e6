/*
 * Keeps one MemoryCacheImpl per business name and version in a process-wide map. getCache creates
 * a cache on first request, and release clears it and drops it from the map. Lookups and changes
 * run under one lock, while the two size totals read the ConcurrentHashMap without taking it.
 */
package com.cytavel.hb.web.offline.cache.impl

import android.content.Context
import com.cytavel.hb.web.HbWebContainerStrategy
import com.cytavel.hb.web.log.FileLogger
import com.cytavel.hb.web.offline.cache.OfflineCache
import com.cytavel.hb.web.util.SystemUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * 离线包内存缓存控制
 */
object WebViewMemoryCacheHolder {

    const val TAG = "WebViewMemoryCacheHolder"

    private val caches: MutableMap<String, OfflineCache> = ConcurrentHashMap()

    private const val DEFAULT_SIZE = 5 * 1024 * 1024//默认5M的内存cache

    private val lock = Any()

    fun release(bizName: String, bizVersion: String) {
        synchronized(lock) {
            // This key format must match the one in getCache. For example, name shop and version
            // 1.2 give "<shop>_<1.2>".
            val key = "<$bizName>_<$bizVersion>"
            val cache = caches[key]
            FileLogger.debug(TAG, "release >> $bizName : $bizVersion")
            cache?.clear()
            caches.remove(key)
        }
    }

    fun getCache(
        context: Context,
        bizName: String,
        bizVersion: String
    ): OfflineCache {
        synchronized(lock) {
            val key = "<$bizName>_<$bizVersion>"
            return caches[key] ?: run {
                // The budget is 5% of the available-memory reading. It is capped at 20 MB when
                // flag 32 is on, and at DEFAULT_SIZE otherwise. For example, a reading of 200 MB
                // gives 10 MB with the flag and 5 MB without it.
                val maxSize = if (HbWebContainerStrategy.isStrategyEnabled(32)) {
                    minOf((SystemUtils.getAvailableMemory(context) * 0.05).toInt(), 20 * 1024 * 1024)
                } else {
                    minOf((SystemUtils.getAvailableMemory(context) * 0.05).toInt(), DEFAULT_SIZE)
                }
                // A zero or negative result, as from a zero or negative reading, falls back to
                // DEFAULT_SIZE.
                val cacheSize = if (maxSize <= 0) DEFAULT_SIZE else maxSize
                MemoryCacheImpl(cacheSize).also {
                    caches[key] = it
                }
            }
        }
    }

    /**
     * Unlike release, clearAll empties each cache but keeps it in the map, so getCache returns the
     * same instance afterwards.
     */
    fun clearAll() {
        synchronized(lock) {
            caches.values.forEach { it.clear() }
        }
    }

    fun totalMaxSize():Int{
        return caches.values.sumOf { it.maxSize() }
    }

    fun totalSize():Int{
        return caches.values.sumOf { it.size() }
    }

}
