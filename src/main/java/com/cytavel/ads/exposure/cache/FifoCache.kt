/*
 * Holds up to maxCount string entries in an Android LruCache, with Int and Long values stored as
 * their decimal text. create checks its arguments, builds the instance and reloads the entries
 * last saved under the same version from SharedPreferences. save writes a JSON snapshot plus the
 * version on an IO coroutine, so changes with no later save are lost when the process ends. Every
 * accessor, and the snapshot, locks on the instance, so reads, writes and serialization never
 * interleave.
 */
package com.cytavel.ads.exposure.cache

import android.content.Context
import android.content.SharedPreferences
import android.util.LruCache
import com.google.gson.Gson
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Cache that stores a limited number of key-value pairs in memory.
 * If that number is exceeded, the least recently used entry is evicted.
 * Entries are persisted to SharedPreferences on [save] and restored on creation.
 */
class FifoCache(
    private val context: Context,
    private val fileName: String,
    private val maxCount: Int,
    private val version: Int
) : Cache {

    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(
            fileName,
            Context.MODE_PRIVATE
        )
    }

    /**
     * LruCache counts each entry as size 1 by default, so maxCount is an entry count; a put past
     * it drops the least recently accessed entry.
     */
    private val lruCache: LruCache<String, String> by lazy { LruCache<String, String>(maxCount) }

    private val gson: Gson by lazy { Gson() }


    @Synchronized
    override fun put(key: String, value: String): Cache {
        lruCache.put(key, value)
        return this
    }

    @Synchronized
    override fun get(key: String, default: String?): String? {
        // A read also marks the key as most recently used, which changes the next eviction.
        return lruCache[key] ?: default
    }

    @Synchronized
    override fun putInt(key: String, value: Int): Cache {
        lruCache.put(key, "$value")
        return this
    }

    @Synchronized
    override fun getInt(key: String, default: Int): Int {
        // Text that isn't a valid Int, such as "abc" or "3000000000", gives default instead of
        // throwing.
        return lruCache[key]?.toIntOrNull() ?: default
    }

    @Synchronized
    override fun putLong(key: String, value: Long): Cache {
        lruCache.put(key, "$value")
        return this
    }

    @Synchronized
    override fun getLong(key: String, default: Long): Long {
        return lruCache[key]?.toLongOrNull() ?: default
    }

    @Synchronized
    override fun remove(key: String): Cache {
        lruCache.remove(key)
        return this
    }

    @Synchronized
    override fun clear(): Cache {
        lruCache.evictAll()
        return this
    }

    override fun save() {
        // Returns at once on a new scope; callers can't await completion, and any failure is
        // swallowed.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val json: String = synchronized(this@FifoCache) {
                    // snapshot lists entries from least to most recently used.
                    gson.toJson(lruCache.snapshot())
                }
                preferences
                    .edit()
                    .putInt(VERSION_KEY, version)
                    .putString(CACHE_JSON_KEY, json)
                    .apply()
            } catch (ignored: Throwable) {
            }
        }
    }

    private fun restoreCache() {
        val restoreVersion = preferences.getInt(VERSION_KEY, 1)
        val restoreJson = preferences.getString(CACHE_JSON_KEY, null)
        // Data saved under another version is discarded, not migrated: saved with 2 and created
        // with 3 starts empty.
        if (restoreVersion != version || restoreJson.isNullOrBlank()) {
            return
        }
        // If any error occured while deserializing, don't restore and ignore.
        try {
            val type: Type = MapTypeToken().type
            // Gson returns null for JSON "null", which is handled as nothing to restore.
            val cache: Map<String, String> = gson.fromJson(restoreJson, type) ?: return
            if (cache.isEmpty()) {
                return
            }
            synchronized(this) {
                // Insertion follows the saved order, so recency is rebuilt; if more entries were
                // saved than maxCount now allows, the oldest are evicted.
                for ((key, value) in cache) {
                    lruCache.put(key, value)
                }
            }
        } catch (ignored: Throwable) {
        }
    }

    companion object {
        private const val VERSION_KEY = "HBMobileAds_fifo_cache_json_version"

        private const val CACHE_JSON_KEY = "HBMobileAds_fifo_cache_json"

        fun create(
            context: Context,
            fileName: String,
            maxCount: Int,
            version: Int
        ): Cache {
            if (fileName.isBlank()) {
                throw IllegalArgumentException("fileName must not be null")
            }
            if (version <= 0) {
                throw IllegalArgumentException("version must be greater than 0")
            }
            if (maxCount <= 0) {
                throw IllegalArgumentException("maxCount must be greater than 0")
            }
            // restoreCache finishes before the instance is returned, so no caller sees a
            // half-restored cache.
            return synchronized(FifoCache::class.java) {
                FifoCache(context, fileName, maxCount, version).also { it.restoreCache() }
            }
        }
    }

}
