package com.cytavel.ads.exposure.cache

/**
 * Key-value store whose put and remove calls return the cache so they can be chained. Nothing is
 * written to disk until save is called.
 */
interface Cache {
    /**
     * 插入字符串
     */
    fun put(key: String, value: String): Cache

    /**
     * 获取字符串
     */
    fun get(key: String, default: String? = null): String?

    /**
     * 插入 Int
     */
    fun putInt(key: String, value: Int): Cache

    /**
     * 获取 Int
     */
    fun getInt(key: String, default: Int = 0): Int

    /**
     * 插入 Long
     */
    fun putLong(key: String, value: Long): Cache

    /**
     * 获取 Long
     */
    fun getLong(key: String, default: Long = 0): Long

    /**
     * 移除数据
     */
    fun remove(key: String): Cache

    /**
     * 清空所有数据
     */
    fun clear(): Cache

    /**
     * 保存修改
     */
    fun save()
}
