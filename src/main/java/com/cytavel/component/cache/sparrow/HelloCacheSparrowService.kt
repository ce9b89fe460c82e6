/*
 * Exposes the cache to Sparrow gateway callers as the "cache" service, with one annotated method
 * per operation. Each handler turns the entity's params into a CacheItem, builds a
 * HelloCacheExtInfo from it, and picks the data space by using the item's integer spaceName as an
 * index into HelloCacheDataSpace.values(). It then calls the matching async HelloCache method,
 * whose callback forwards the result to the entity's callback. If setup throws before the async
 * call returns, the handler replies once through the same callback with a fallback value and logs
 * a fixed message. clearAll reads raw params instead of a CacheItem.
 */
package com.cytavel.component.cache.sparrow

import com.google.gson.Gson
import com.cytavel.cache.HelloCacheResult
import com.cytavel.component.cache.HelloCacheExtInfo
import com.cytavel.component.cache.HelloCache
import com.cytavel.component.cache.util.CacheLogger
import com.cytavel.component.cache.contract.HelloCacheDataSpace
import com.cytavel.component.cache.contract.HelloCacheOptions
import com.cytavel.component.cache.contract.HelloCacheResultCode
import com.cytavel.component.cache.sparrow.item.CacheItem
import com.cytavel.sparrow_annotation.SparrowMethod
import com.cytavel.sparrow_annotation.SparrowService
import com.cytavel.sparrow_gateway.bases.BaseSparrowService
import com.cytavel.sparrow_gateway.entity.ServiceEntity

@SparrowService("cache")
class HelloCacheSparrowService : BaseSparrowService() {
    private val TAG = "HelloCacheSparrowService"
    private var gson = Gson()

    private fun getCacheItem(entity: ServiceEntity): CacheItem{
        // Serializes the params to JSON and parses that into CacheItem, so keys in params must
        // match CacheItem property names to be picked up.
        return gson.fromJson(gson.toJson(entity.params), CacheItem::class.java)
    }

    /**
     * 扩展信息对象装配
     */
    private fun assembleToCacheExtInfo(cacheItem: CacheItem?): HelloCacheExtInfo{
        val cacheExt = HelloCacheExtInfo()
        // With a null item every field keeps its HelloCacheExtInfo default.
        cacheItem?.run {
            cacheExt.subKey = subKey
            cacheExt.version = version
            cacheExt.strategies = strategies
            // cacheOptions is used as an ordinal index, so 0 selects the first declared
            // HelloCacheOptions constant. A value outside the range throws, and the caller's try
            // block turns that into its fallback reply.
            cacheExt.cacheOptions = HelloCacheOptions.values()[cacheOptions]
        }
        return cacheExt
    }

    private fun setValue(serviceEntity: ServiceEntity){
        try {
            val cacheItem = getCacheItem(serviceEntity)
            val cacheExt = assembleToCacheExtInfo(cacheItem)
            // Unlike the getters, the set path wraps the result in HelloCacheResult and sends its
            // map form, so callers get a structured reply rather than a bare value.
            HelloCache.setValueAsync(cacheItem.key,
                HelloCacheDataSpace.values()[cacheItem.spaceName],
                cacheItem.value,
                extInfo = { cacheExt },
                callback = {
                   serviceEntity.callback.onCallback(HelloCacheResult(data = it).toMap())
                })
        }catch (e: Exception){
            // The error reply carries the ordinal of the undefined-error code, the exception
            // message (empty when it has none) and data false.
            serviceEntity.callback.onCallback(HelloCacheResult(HelloCacheResultCode.HelloCacheResultCodeUndefinedError.ordinal, msg = e.message ?: "", data = false).toMap())
            CacheLogger.log("flutter call error")
        }
    }

    @SparrowMethod(value = "setBool")
    fun setBool(serviceEntity: ServiceEntity) {
        // All four setters share one path. The stored value comes from the deserialized
        // CacheItem.value, not from which method was called.
        setValue(serviceEntity)
    }

    @SparrowMethod(value = "setInt")
    fun setInt(serviceEntity: ServiceEntity) {
        setValue(serviceEntity)
    }

    @SparrowMethod(value = "setDouble")
    fun setDouble(serviceEntity: ServiceEntity) {
        setValue(serviceEntity)
    }

    @SparrowMethod(value = "setString")
    fun setString(serviceEntity: ServiceEntity) {
        setValue(serviceEntity)
    }

    @SparrowMethod(value = "getBool")
    fun getBool(serviceEntity: ServiceEntity) {
        try {
            val cacheItem = getCacheItem(serviceEntity)
            val cacheExt = assembleToCacheExtInfo(cacheItem)
            // With default false, a missing key and a stored false both arrive as false.
            HelloCache.getBooleanValueAsync(cacheItem.key,
                HelloCacheDataSpace.values()[cacheItem.spaceName],
                defaultValue = false,
                extInfo = { cacheExt },
                callback = {
                    serviceEntity.callback.onCallback(it)
                })
        }catch (e: Exception){
            // A setup failure also replies false, so callers cannot tell it apart from a stored
            // false.
            serviceEntity.callback.onCallback(false)
            CacheLogger.log("flutter call error")
        }
    }

    @SparrowMethod(value = "getInt")
    fun getInt(serviceEntity: ServiceEntity) {
        try {
            val cacheItem = getCacheItem(serviceEntity)
            val cacheExt = assembleToCacheExtInfo(cacheItem)
            // The default is null, so an absent key reaches the callback as null, and a found
            // integer is sent as its string form, for example 42 becomes "42".
            HelloCache.getIntegerValueAsync(cacheItem.key,
                HelloCacheDataSpace.values()[cacheItem.spaceName],
                defaultValue = null,
                extInfo = { cacheExt },
                callback = {
                    serviceEntity.callback.onCallback(it?.toString())
                })
        }catch (e: Exception){
            // The failure reply is null, the same as the reply for a missing key.
            serviceEntity.callback.onCallback(null)
            CacheLogger.log("flutter call error")
        }
    }

    @SparrowMethod(value = "getDouble")
    fun getDouble(serviceEntity: ServiceEntity) {
        try {
            val cacheItem = getCacheItem(serviceEntity)
            val cacheExt = assembleToCacheExtInfo(cacheItem)
            // As in getInt, a found double is sent as a string, for example 1.5 becomes "1.5", and
            // a missing one as null.
            HelloCache.getDoubleValueAsync(cacheItem.key,
                HelloCacheDataSpace.values()[cacheItem.spaceName],
                defaultValue = null,
                extInfo = { cacheExt },
                callback = {
                    serviceEntity.callback.onCallback(it?.toString())
                })
        }catch (e: Exception){
            serviceEntity.callback.onCallback(null)
            CacheLogger.log("flutter call error")
        }
    }

    @SparrowMethod(value = "getString")
    fun getString(serviceEntity: ServiceEntity) {
        try {
            val cacheItem = getCacheItem(serviceEntity)
            val cacheExt = assembleToCacheExtInfo(cacheItem)
            // The string result is forwarded unchanged, with null as the default.
            HelloCache.getStringValueAsync(cacheItem.key,
                HelloCacheDataSpace.values()[cacheItem.spaceName],
                defaultValue = null,
                extInfo = { cacheExt },
                callback = {
                    serviceEntity.callback.onCallback(it)
                })
        }catch (e: Exception){
            serviceEntity.callback.onCallback(null)
            CacheLogger.log("flutter call error")
        }
    }

    @SparrowMethod(value = "containsValue")
    fun containsValue(serviceEntity: ServiceEntity) {
        try {
            val cacheItem = getCacheItem(serviceEntity)
            val cacheExt = assembleToCacheExtInfo(cacheItem)
            // The boolean result from the cache is forwarded as is.
            HelloCache.containsValueAsync(cacheItem.key,
                HelloCacheDataSpace.values()[cacheItem.spaceName],
                extInfo = { cacheExt },
                callback = {
                    serviceEntity.callback.onCallback(it)
                })
        }catch (e: Exception){
            serviceEntity.callback.onCallback(false)
            CacheLogger.log("flutter call error")
        }
    }

    @SparrowMethod(value = "removeValue")
    fun removeValue(serviceEntity: ServiceEntity) {
        try {
            val cacheItem = getCacheItem(serviceEntity)
            val cacheExt = assembleToCacheExtInfo(cacheItem)
            // The removal result is forwarded directly, and false is the fallback if setup throws.
            HelloCache.removeValueAsync(cacheItem.key,
                HelloCacheDataSpace.values()[cacheItem.spaceName],
                extInfo = { cacheExt },
                callback = {
                    serviceEntity.callback.onCallback(it)
                })
        }catch (e: Exception){
            serviceEntity.callback.onCallback(false)
            CacheLogger.log("flutter call error")
        }
    }

    @SparrowMethod(value = "clearAll")
    fun clearAll(serviceEntity: ServiceEntity) {
        try {
            // The string template turns a missing key into the text "null". toInt then throws
            // NumberFormatException, and the catch replies false.
            val spaceName = "${serviceEntity.params["spaceName"]}".toInt()
            // A missing strategies param becomes the literal string "null" rather than failing.
            val strategies = "${serviceEntity.params["strategies"]}"
            // Sends the selected space and the strategies string to setStrategyAsync and forwards
            // its result.
            HelloCache.setStrategyAsync(HelloCacheDataSpace.values()[spaceName],
                strategies,
                callback = {
                    serviceEntity.callback.onCallback(it)
                })
        }catch (e: Exception){
            serviceEntity.callback.onCallback(false)
            CacheLogger.log("flutter call error")
        }
    }
}
