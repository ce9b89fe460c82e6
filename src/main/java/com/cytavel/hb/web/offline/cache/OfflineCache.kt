/*
 * Declares the contract for a per-package offline resource cache keyed by string, with bulk
 * preload and size queries.
 */
package com.cytavel.hb.web.offline.cache

/**
 * 离线包缓存接口
 */
interface OfflineCache {
    fun get(key: String): ByteArray?
    fun put(key: String, byteArray: ByteArray)
    fun preload(bizName: String, dataFile:String)
    fun size(): Int
    fun maxSize(): Int
    fun clear()
}
