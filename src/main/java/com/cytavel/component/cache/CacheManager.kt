/*
 * Routes cache reads, writes, lookups and removals across a memory tier and a disk tier. It picks
 * the tiers from the cacheOptions of the HelloCacheExtInfo the caller's provider returns, or from
 * a default instance when there is no provider or it returns null. init must run before any other
 * call, because the tier fields are lateinit and stay unset until then. Each operation also sends
 * an analytics event through HiUbtManager, where a version of -1 is reported as 1. Every Async
 * variant runs its synchronous counterpart on the shared executor and hands the result to the
 * callback on that executor's thread.
 */
package com.cytavel.component.cache

import android.content.Context
import com.cytavel.component.cache.util.CacheExecutorProvider
import com.cytavel.component.cache.util.CacheLogger
import com.cytavel.component.cache.contract.DiskCache
import com.cytavel.component.cache.contract.HelloCacheDataSpace
import com.cytavel.component.cache.contract.HelloCacheOptions
import com.cytavel.component.cache.contract.MemoryCache
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.UbtEvent

object CacheManager {

    /**
     * Set by init; reading any of these three before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cacheConfig: HelloCacheConfig
    lateinit var memoryCache: MemoryCache
    lateinit var dataBaseCache: DiskCache
    /**
     * Supplies the executor that all Async methods post to; because it is a var, it can be
     * replaced before those calls.
     */
    var executor: CacheExecutorProvider = CacheExecutorProvider()

    fun init(context: Context, cacheConfig: HelloCacheConfig) {
        this.cacheConfig = cacheConfig
        // A tier supplied in the config takes precedence; otherwise LruMemoryCache or
        // DatabaseCache is built from the same config.
        memoryCache = cacheConfig.memoryCache ?: LruMemoryCache(cacheConfig)
        dataBaseCache = cacheConfig.diskCache ?: DatabaseCache(context, cacheConfig)
    }


    fun setValue(key: String, spaceName: HelloCacheDataSpace, value: Any?, extInfoProvider: (() -> HelloCacheExtInfo?)? = null): Boolean {

        var result = false
        // The provider runs here and again inside each tier call it is passed to, so it is invoked
        // more than once per operation.
        val extInfo = extInfoProvider?.invoke() ?: HelloCacheExtInfo()

        when (extInfo.cacheOptions) {
            // Memory is written first, and the disk write happens only when memory reported
            // success, so a failed memory write leaves the disk untouched and returns false.
            HelloCacheOptions.HelloCacheAll -> {
                result = memoryCache.setValue(key, spaceName, value, extInfoProvider)
                if (result) {
                    result = dataBaseCache.setValue(key, spaceName, value, extInfoProvider)
                }
            }
            HelloCacheOptions.HelloCacheMemory -> {
                result = memoryCache.setValue(key, spaceName, value, extInfoProvider)
            }
            HelloCacheOptions.HelloCacheDisk -> {
                result = dataBaseCache.setValue(key, spaceName, value, extInfoProvider)
            }
        }


        val version = if (extInfo.version == -1) 1 else extInfo.version
        // dataSize is the length of the value's string form; for a null value the chain yields
        // null and the reported text is "null".
        trackSetValue(spaceName.value, version.toString(), extInfo.strategies.joinToString(","), extInfo.cacheOptions.value, value?.toString()?.length.toString())
        return result
    }


    fun setValueAsync(key: String, spaceName: HelloCacheDataSpace, value: Any?, extInfoProvider: (() -> HelloCacheExtInfo?)? = null, callback: ((Boolean) -> Unit)? = null) {

        // The callback runs on the executor's thread, after setValue returns.
        executor.executor.execute {
            val result = setValue(key, spaceName, value, extInfoProvider)
            callback?.invoke(result)
        }
    }


    fun getValue(key: String, spaceName: HelloCacheDataSpace, extInfoProvider: (() -> HelloCacheExtInfo?)? = null): Any? {
        var result: Any? = null

        CacheLogger.log("current thread:  ${Thread.currentThread().id}, name: ${Thread.currentThread().name}")
        val extInfo = extInfoProvider?.invoke() ?: HelloCacheExtInfo()


        when (extInfo.cacheOptions) {

            HelloCacheOptions.HelloCacheAll -> {
                result = memoryCache.getValue(key, spaceName, extInfoProvider)
                if (result == null) {
                    // fall back to the database and refill the memory cache
                    result = dataBaseCache.getValue(key, spaceName, extInfoProvider)
                    // result can still be null here, and it is passed to the memory tier as is.
                    memoryCache.setValue(key, spaceName, result, extInfoProvider)
                }
            }
            HelloCacheOptions.HelloCacheMemory -> {
                result = memoryCache.getValue(key, spaceName, extInfoProvider)
            }
            HelloCacheOptions.HelloCacheDisk -> {
                result = dataBaseCache.getValue(key, spaceName, extInfoProvider)
            }

        }

        val version = if (extInfo.version == -1) 1 else extInfo.version
        trackGetValue(spaceName.value, version.toString(), extInfo.cacheOptions.value)

        return result
    }


    fun getValueAsync(key: String, spaceName: HelloCacheDataSpace, extInfoProvider: (() -> HelloCacheExtInfo?)? = null, callback: ((Any?) -> Unit)? = null) {
        executor.executor.execute {
            val result = getValue(key, spaceName, extInfoProvider)
            callback?.invoke(result)
        }
    }

    /**
     * Checks both tiers regardless of cacheOptions, memory first and disk only on a miss; when
     * DatabaseCache is the disk tier, its check reads through getValue, which also rewrites the
     * row's last access time.
     */
    fun containsValue(key: String, spaceName: HelloCacheDataSpace, extInfoProvider: (() -> HelloCacheExtInfo?)? = null): Boolean {
        var result = memoryCache.containsValue(key, spaceName, extInfoProvider)
        if (!result) {
            result = dataBaseCache.containsValue(key, spaceName, extInfoProvider)
        }
        val extInfo = extInfoProvider?.invoke() ?: HelloCacheExtInfo()
        val version = if (extInfo.version == -1) 1 else extInfo.version
        trackContainsValue(spaceName.value, version.toString(), extInfo.cacheOptions.value)
        return result
    }

    fun containsValueAsync(key: String, spaceName: HelloCacheDataSpace, extInfoProvider: (() -> HelloCacheExtInfo?)? = null, callback: ((Boolean) -> Unit)? = null) {

        executor.executor.execute {
            val result = containsValue(key, spaceName, extInfoProvider)
            callback?.invoke(result)
        }
    }

    fun removeValue(key: String, spaceName: HelloCacheDataSpace, extInfoProvider: (() -> HelloCacheExtInfo?)? = null): Boolean {
        // The event is sent before any removal, so it is recorded even when nothing is removed.
        trackRemoveValue(spaceName.value)
        var result = memoryCache.removeValue(key, spaceName, extInfoProvider)
        // Disk removal runs only after memory removal returned true; when memory returns false,
        // the method returns false without calling the disk tier.
        if (result) {
            result = dataBaseCache.removeValue(key, spaceName, extInfoProvider)
        } else {
            return false
        }
        return result
    }

    fun removeValueAsync(key: String, spaceName: HelloCacheDataSpace, extInfoProvider: (() -> HelloCacheExtInfo?)? = null, callback: ((Boolean) -> Unit)? = null) {
        executor.executor.execute {
            val result = removeValue(key, spaceName, extInfoProvider)
            callback?.invoke(result)
        }

    }

    /**
     * spaceName only feeds the analytics event, while mainKey selects what both tiers drop; with
     * DatabaseCache a null or empty mainKey deletes every row. A null mainKey is reported as the
     * text "null".
     */
    fun removeFromAll(spaceName: HelloCacheDataSpace, mainKey: String?) {
        memoryCache.removeByStrategy(mainKey)
        dataBaseCache.removeSpace(mainKey)
        trackClear(spaceName.value, mainKey.toString())
    }

    fun removeFromAllAsync(spaceName: HelloCacheDataSpace, mainKey: String?, callback: ((Boolean) -> Unit)?) {
        executor.executor.execute {
            removeFromAll(spaceName, mainKey)
            // The callback always receives true, since removeFromAll reports no result.
            callback?.invoke(true)
        }

    }

    /**
     * Each tracker builds a UbtEvent with category "platform", attaches its fields as business
     * info and hands it to the HiUbtManager instance.
     */
    private fun trackSetValue(spaceName: String?, version: String?, strategies: String?, cacheOption: String?, dataSize: String) {
        val ubtEvent = UbtEvent("hellocache_setvalue", "platform")
        ubtEvent.putBusinessInfo("spaceName", spaceName)
        ubtEvent.putBusinessInfo("version", version)
        ubtEvent.putBusinessInfo("strategies", strategies)
        ubtEvent.putBusinessInfo("cacheOption", cacheOption)
        ubtEvent.putBusinessInfo("dataSize", dataSize)
        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }

    private fun trackGetValue(spaceName: String?, version: String?, cacheOption: String?) {
        val ubtEvent = UbtEvent("hellocache_getvalue", "platform")
        ubtEvent.putBusinessInfo("spaceName", spaceName)
        ubtEvent.putBusinessInfo("version", version)
        ubtEvent.putBusinessInfo("cacheOption", cacheOption)
        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }

    private fun trackContainsValue(spaceName: String?, version: String?, cacheOption: String?) {
        val ubtEvent = UbtEvent("hellocache_containsvalue", "platform")
        ubtEvent.putBusinessInfo("spaceName", spaceName)
        ubtEvent.putBusinessInfo("version", version)
        ubtEvent.putBusinessInfo("cacheOption", cacheOption)
        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }

    private fun trackClear(spaceName: String?, strategies: String?) {
        val ubtEvent = UbtEvent("hellocache_clear", "platform")
        ubtEvent.putBusinessInfo("spaceName", spaceName)
        ubtEvent.putBusinessInfo("strategies", strategies)
        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }

    private fun trackRemoveValue(spaceName: String?) {
        val ubtEvent = UbtEvent("hellocache_removevalue", "platform")
        ubtEvent.putBusinessInfo("spaceName", spaceName)
        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }


}
