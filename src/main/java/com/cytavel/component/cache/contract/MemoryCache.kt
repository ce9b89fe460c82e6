package com.cytavel.component.cache.contract

import com.cytavel.component.cache.HelloCacheExtInfo
import com.cytavel.component.cache.HelloCacheConfig

/**
 * 内存缓存类
 */
interface MemoryCache {
    /**
     * 缓存配置
     */
    var config: HelloCacheConfig

    /**
     * 缓存数据
     * @param key 缓存key
     * @param spaceName memory, disk or default
     * @param block 扩展信息
     */
    fun setValue(key: String,
                      spaceName: HelloCacheDataSpace,
                      value: Any?,
                      block: (() -> HelloCacheExtInfo?)? = null
    ): Boolean

    /**
     * 根据 缓存key 获取缓存数据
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
    fun removeValue(key: String,
                         spaceName: HelloCacheDataSpace,
                         block: (() -> HelloCacheExtInfo?)? = null
    ): Boolean

    /**
     * 判断缓存中是否包含指定的数据
     * @param key 缓存key
     * @param spaceName memory, disk or default
     * @param block 扩展信息
     */
    fun containsValue(key: String,
                           spaceName: HelloCacheDataSpace,
                           block: (() -> HelloCacheExtInfo?)? = null
    ): Boolean

    /**
     * 根据 strategy 删除缓存
     * @param strategy 分组标记
     */
    fun removeByStrategy(strategy: String?): Boolean

    /**
     * 清空缓存
     */
    fun clearAll(): Boolean

}
