/*
 * Caches up to ten CacheItems in an LruCache, with every access synchronized on the store.
 */
package com.cytavel.magiccube.v2.render

import android.util.LruCache

class PageCache {
    private val store = CacheStore()
    fun put(key: String, metaData: CacheItem){
        synchronized(store){
            store.put(key,metaData)
        }
    }

    /**
     * MetaKey是否存在
     */
    fun contains(key: String): Boolean {
        // Goes through get, so a check also marks the entry as recently used.
        return get(key) != null
    }

    /**
     * 获取值
     */
    fun get(key: String): CacheItem? {
        synchronized(store) {
            return store[key]
        }
    }

    fun remove(key: String): CacheItem? {
        synchronized(store) {
            return store.remove(key)
        }
    }

    private class CacheStore : LruCache<String,CacheItem>(MAX_SIZE){
        companion object{
            const val MAX_SIZE = 10
        }

        /**
         * LruCache calls this on eviction, on remove and when put replaces a key. An item returned
         * from remove therefore already has its script closed and cleared.
         */
        override fun entryRemoved(evicted: Boolean, key: String?, oldValue: CacheItem?, newValue: CacheItem?) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            oldValue?.getScript()?.close()
            oldValue?.clear()
        }
    }
}
