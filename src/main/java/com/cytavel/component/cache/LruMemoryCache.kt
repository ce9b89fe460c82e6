/*
 * Keeps cache values in memory in an android.util.LruCache. Each value is keyed by the caller's
 * key, an optional sub key and the data space, joined into one string. setValue, getValue,
 * removeValue and containsValue all build that key the same way from the block's ext info. Writes
 * also file the key under each strategy tag in strategyMap, which removeByStrategy uses to drop a
 * whole group. Writes and removals hold one lock so the cache and the tag map change together,
 * while reads go straight to LruCache.
 */
package com.cytavel.component.cache

import com.cytavel.component.cache.contract.HelloCacheDataSpace
import com.cytavel.component.cache.contract.MemoryCache
import com.cytavel.component.cache.util.CacheLogger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * 缓存管理实现类
 */
class LruMemoryCache (cacheConfig: HelloCacheConfig): MemoryCache {

    /**
     * Read only in init, so changing it later does not resize the cache.
     */
    override var config = cacheConfig

    /**
     * Guards memoryCache writes together with strategyMap, so a key and its strategy tags change
     * in one step.
     */
    private val lock = ReentrantLock()

    // 允许根据 tag 从缓存中批量清理缓存数据
    var strategyMap = hashMapOf<String, HashSet<String>>()

    /**
     * Returns true on every store and false only for an empty key; for a null value it returns
     * whatever removeValue returns.
     */
    override fun setValue(key:String,
                 spaceName: HelloCacheDataSpace,
                 value:Any?,
                 block: (() -> HelloCacheExtInfo?)?): Boolean{
        // An empty key returns false before block is invoked.
        if(key.isEmpty()){
            return false
        }

        // Storing null deletes the entry instead. Because null is never stored, a null read means
        // no entry.
        if(value == null){
            CacheLogger.log("value is null, then call removeObject")
            return removeValue(key, spaceName, block)
        }
        // Without block, no subKey and no strategies apply. Get and remove must pass the same
        // subKey to reach this entry.
        val extInfo = block?.invoke()?: HelloCacheExtInfo()

        // The key is built before the lock is taken, so block runs outside the lock.
        val cacheKey = buildKey(key, spaceName, extInfo)
        lock.withLock {

            // A put may push out least-recently-used entries once the total size passes the cap.
            // Their keys stay listed in strategyMap until a tag clear or a full clear.
            memoryCache.put(cacheKey, value)

            // Each strategy tag collects the cache keys written under it. The HashSet keeps
            // repeated writes of one key from adding duplicates.
            extInfo.strategies.forEach {
                var list = strategyMap[it]
                if(list == null){
                    list = hashSetOf()
                }
                // Storing the set back registers a new tag's fresh set; for an existing tag it
                // rewrites the same set.
                strategyMap[it] = list
                strategyMap[it]?.add(cacheKey)

                CacheLogger.log("cache strategies: $it")
            }
        }
        return true
    }

    /**
     * Example: key "uid", subKey "42" and space value "memory" give "uid_42_memory"; without a
     * subKey the result is "uid_memory".
     */
    private fun buildKey(
        key: String,
        spaceName: HelloCacheDataSpace,
        extInfo: HelloCacheExtInfo
    ): String {
        return StringBuilder(key).run {
            if (!extInfo.subKey.isNullOrEmpty()) {
                append("_${extInfo.subKey}")
            }
            // The space is always appended, so the same key in two spaces gives two separate
            // entries.
            append("_${spaceName.value}")
            this
        }.toString()
    }

    /**
     * 初始化内存缓存
     */
    var memoryCache: android.util.LruCache<String, Any>

    /**
     * The cap defaults to one eighth of the max heap unless config.maxSize is set, e.g. a 256 MB
     * heap gives 32 MB.
     */
    init {
        /**
         * 初始一个默认缓存大小， 默认值为当前应用最大可用内存的 八分之一
         */
        val defaultCacheSize: Int = Runtime.getRuntime().maxMemory().toInt() / 8

        CacheLogger.log("default cacheSize: " + defaultCacheSize)

        // When config.maxSize is not null it replaces the default, and it is measured in the
        // sizeOf units below.
        memoryCache = object : android.util.LruCache<String, Any>(
            config.maxSize ?: defaultCacheSize) {
            // Rough byte estimate per entry; the cap above is measured in these units.
            override fun sizeOf(key: String, value: Any): Int {
                // Booleans, lists, maps and any other object count as 4 whatever their real size,
                // so the cap only bounds numbers and strings by their bytes.
                var size = when (value) {
                    is Int -> {
                        4
                    }

                    is Long -> {
                        8
                    }

                    is Float -> {
                        4
                    }

                    is Double -> {
                        8
                    }

                    is String -> {
                        // A String counts 40 bytes of overhead plus 2 per UTF-16 char, so "abc" is
                        // 46.
                        8 * 5 + value.length * 2
                    }

                    // 兜底
                    else -> 4

                }
                // LruCache computes the size on every put and every removal, so this line logs
                // each time.
                CacheLogger.log("size:$size")
                return size
            }

        }
    }

    /**
     * A hit marks the entry as most recently used, so reads change which entry is evicted next. No
     * lock is taken here; LruCache's own methods are synchronized.
     */
    override fun getValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        block: (() -> HelloCacheExtInfo?)?
    ): Any? {

        // An empty key gives null without running block, the same result as a miss.
        if(key.isEmpty()){
            return null
        }

        val extInfo = block?.invoke()?: HelloCacheExtInfo()
        val cacheKey = buildKey(key, spaceName, extInfo)
        return memoryCache.get(cacheKey)
    }

    /**
     * Returns true for any non-empty key, whether or not an entry existed.
     */
    override fun removeValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        block: (() -> HelloCacheExtInfo?)?
    ): Boolean {
        if(key.isEmpty()){
            return false
        }
        val extInfo = block?.invoke()?: HelloCacheExtInfo()
        val cacheKey = buildKey(key, spaceName, extInfo)

        lock.withLock {
            memoryCache.remove(cacheKey)
            // Only the tags passed in this call are detached; the key stays listed under any other
            // tag.
            extInfo.strategies.forEach {

                strategyMap[it]?.remove(cacheKey)

                CacheLogger.log("remove cache strategies: $it")
            }
        }
        return true
    }

    /**
     * Uses get rather than a peek, so even a check makes the entry most recently used.
     */
    override fun containsValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        block: (() -> HelloCacheExtInfo?)?
    ): Boolean {

        if(key.isEmpty()){
            return false
        }

        val extInfo = block?.invoke()?: HelloCacheExtInfo()

        val cacheKey = buildKey(key, spaceName, extInfo)

        // This test is valid because setValue never stores null.
        val contains = memoryCache.get(cacheKey) != null
        CacheLogger.log("contains $cacheKey: $contains")
        return contains
    }


    /**
     * 根据 strategy 删除缓存
     * @param strategy 缓存分组 tag
     */
    override fun removeByStrategy(strategy: String?): Boolean {
        // A null or empty strategy clears every entry and every tag.
        if(strategy.isNullOrEmpty()){
            return clearAll() // 如果传入的 strategy 为 空， 则会删除所有的缓存
        }
        lock.withLock {
            // Keys already evicted by size are removed again as a no-op; remove returns null for
            // them, and the log shows it.
            strategyMap[strategy]?.forEach {
                val removeObj = memoryCache.remove(it)
                CacheLogger.log("remove $it: $removeObj")
            }
            // The tag stays in the map with an empty set, and later writes reuse it.
            strategyMap[strategy]?.clear()
        }
        // Returns true even for a tag that was never used.
        return true
    }

    /**
     * 删除所有的缓存
     */
    override fun clearAll(): Boolean {

        // Both are cleared under one lock, so no tag is left pointing at a key removed here.
        lock.withLock {
            // 1. 删除 memoryCache 中所有的数据
            memoryCache.evictAll()
            // 2. 清空 strategyMap
            strategyMap.clear()
        }
        CacheLogger.log("removeAllObjects")
        return true
    }

}
