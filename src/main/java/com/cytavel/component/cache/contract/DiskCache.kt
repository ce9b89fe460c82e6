package com.cytavel.component.cache.contract

import android.content.Context
import com.cytavel.component.cache.HelloCacheExtInfo
import com.cytavel.component.cache.HelloCacheConfig
import com.cytavel.component.cache.db.entity.CacheEntity

/**
 * 磁盘缓存
 */
interface DiskCache {

    /**
     * Unlike MemoryCache, removeSpace here takes a main key, and neither it nor clearAll returns a
     * result.
     */
    var cacheConfig: HelloCacheConfig

    /**
     * Stored entries exposed as CacheEntity records; callers can read this list but not reassign
     * it.
     */
    fun getAllEntries(): MutableList<CacheEntity>

    /**
     * A read-only property: the Context this cache works with.
     */
    val context: Context

    /**
     * 写入缓存数据
     * @param key 缓存key
     * @param value 缓存value
     * @param spaceName memory, disk or default
     * @param block 扩展信息
     */
    fun setValue(key: String,
                 spaceName: HelloCacheDataSpace,
                 value: Any?,
                 block: (() -> HelloCacheExtInfo?)? = null
    ): Boolean

    /**
     * 根据 缓存key 获取缓存value
     * @param key 缓存key
     * @param spaceName memory, disk or default
     * @param block 扩展信息
     */
    fun getValue(key: String,
         spaceName: HelloCacheDataSpace,
         block: (() -> HelloCacheExtInfo?)? = null
    ): Any?

    /**
     * 删除指定的缓存数据
     * @param key 缓存key
     * @param spaceName memory, disk or default
     * @param block 扩展信息
     */
    fun removeValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        block: (() -> HelloCacheExtInfo?)? = null
    ): Boolean

    /**
     * 判断缓存中是否包含指定的数据
     * @param key 缓存key
     * @param spaceName memory, disk or default
     * @param block 扩展信息
     */
    fun containsValue(
        key: String,
        spaceName: HelloCacheDataSpace,
        block: (() -> HelloCacheExtInfo?)? = null
    ): Boolean

    /**
     * 删除 mainKey 下的缓存；为空时清空缓存
     */
    fun removeSpace(mainKey: String?)

    /**
     * 清空缓存
     */
    fun clearAll()

}
