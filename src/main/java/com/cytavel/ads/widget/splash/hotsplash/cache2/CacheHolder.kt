/*
 * Lazily builds one shared VideoCache on the first getCache call, then reuses it.
 */
package com.cytavel.ads.widget.splash.hotsplash.cache2

/**
 * 全局单例缓存容器
 */
object CacheHolder {
    private val cache = lazy { VideoCache() }

    fun getCache(): VideoCache = cache.value
}
