/*
 * Routes reverse-geocode cache reads and writes to one shared ReGeoCacheManager, taking the cache
 * level from one of two A/B configs: the "height" methods use getCacheConfigWithSize and the "low"
 * methods use getGeoCacheConfig. Both paths end in getRegeocodeFromCache or putRegeocodeToCache.
 * Each of these maps level 0 to 4, accepts only levels 1 to 11, and calls init(context) on the
 * shared cache first. Reads pass each hit through LBSUtil.fillAdCode at the same level. flushCache
 * and clearCache act on the same shared instance.
 */
package com.cytavel.map.cache

import android.content.Context
import android.util.Log
import com.cytavel.map.model.regeo.HLReGeoCodeResult
import com.cytavel.map.util.AbTestConfig
import com.cytavel.map.util.LBSUtil

internal object CacheManager {
    var instance: CacheManager? = null
    private val TAG = "HLCacheManager"
    /**
     * Set once in the init block, and every read, write, flush and clear here goes through it.
     */
    var regeoCache: ReGeoCacheManager

    init {
        regeoCache = ReGeoCacheManager()
    }

    /**
     * Each enable check reads only the isOpens flag of its config, and the matching get/put
     * methods read geoCode from that same config.
     */
    fun isHeightCacheEnabled(context: Context): Boolean {
        return AbTestConfig.getCacheConfigWithSize(context).isOpens
    }

    fun isLowCacheEnabled(context: Context): Boolean {
        return AbTestConfig.getGeoCacheConfig(context).isOpens
    }

    /**
     * Reports the cache's own flag, separate from the two A/B isOpens checks above.
     */
    val isRegeoCacheOpen: Boolean
        get() = regeoCache.isEnabled

    fun getRegeocodeFromHeightCache(
        context: Context, geoLat: Double, geoLon: Double
    ): HLReGeoCodeResult? {
        Log.i(TAG, "getRegeocodeResultFromCacheHeight")
        return getRegeocodeFromCache(context, geoLat,
                geoLon, AbTestConfig.getCacheConfigWithSize(context).geoCode)
    }

    fun getRegeocodeFromLowCache(
        context: Context, geoLat: Double, geoLon: Double
    ): HLReGeoCodeResult? {
        val level = AbTestConfig.getGeoCacheConfig(context).geoCode
        Log.i(TAG, "getRegeocodeResultFromCacheLow")
        return getRegeocodeFromCache(context, geoLat, geoLon,
                level)
    }

    fun getRegeocodeFromCache(
        context: Context,
        geoLat: Double,
        geoLon: Double,
        level: Int
    ): HLReGeoCodeResult? {
        // A level of 0 becomes 4, so geoCode 0 reads at level 4, while a level of 12 or -1 returns
        // null with no lookup.
        var tmpHattrLevel = level
        if (tmpHattrLevel == 0) {
            tmpHattrLevel = 4
        }
        // init runs on each call, before any read.
        regeoCache?.init(context)
        return if (tmpHattrLevel <= 11 && tmpHattrLevel > 0) {
            // fillAdCode gets the lookup result, which may be null, together with the effective
            // level.
            regeoCache?.getFromCache(geoLat, geoLon, tmpHattrLevel).also { regeoCode ->
                LBSUtil.fillAdCode(regeoCode, tmpHattrLevel)
            }
        } else null
    }

    fun putRegeocodeToHeightCache(
        context: Context,
        geoLat: Double,
        geoLon: Double,
        regeocodeResult: HLReGeoCodeResult?
    ) {
        putRegeocodeToCache(context, geoLat,
                geoLon, regeocodeResult, AbTestConfig.getCacheConfigWithSize(context).geoCode)
    }

    fun putRegeocodeToLowCache(
        context: Context,
        geoLat: Double,
        geoLon: Double,
        regeocodeResult: HLReGeoCodeResult?
    ) {
        putRegeocodeToCache(context, geoLat, geoLon, regeocodeResult,
                AbTestConfig.getGeoCacheConfig(context).geoCode)
    }

    fun putRegeocodeToCache(
        context: Context,
        geoLat: Double, geoLon: Double, regeocodeResult: HLReGeoCodeResult?, level: Int
    ) {
        var tmpHattrLevel = level
        // init runs before the null check, so a null result still initialises the cache.
        regeoCache?.init(context)
        if (regeocodeResult != null) {
            if (tmpHattrLevel == 0) {
                tmpHattrLevel = 4
            }
            // The write is skipped when both coordinates are exactly 0.0, as in (0.0, 0.0), but a
            // point such as (0.0, 5.0) is still stored.
            if ((geoLat != .0 || geoLon != .0) && tmpHattrLevel <= 11 && tmpHattrLevel > 0) {
                regeoCache?.addToCache(geoLat, geoLon, regeocodeResult, tmpHattrLevel)
            }
        }
    }

    fun flushCache() {
        // Hands persistence to the cache's async save, so it may not have finished when this
        // returns.
        regeoCache?.saveCacheAsync()
    }

    /**
     * 清除缓存
     */
    fun clearCache() {
        // Empties the shared cache's entries and does not call saveCacheAsync.
        regeoCache?.cache?.evictAll()
    }
}
