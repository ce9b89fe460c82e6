/*
 * Reads cached A/B test results and turns their versionArgs strings into geocode cache settings or
 * an abType, with defaults for missing or non-integer values.
 */
package com.cytavel.map.util

import android.content.Context
import com.cytavel.abtest.core.AbTestManager
import com.cytavel.map.cache.GeoCodeCacheConfig

/**
 * description : AB测试标志
 */
object AbTestConfig {

    /**
     * 地址编译相关的缓存配置
     */
    fun getGeoCacheConfig(context: Context): GeoCodeCacheConfig {
        val abTestResult =
            AbTestManager.getSingleton().getABTestCacheResultWithId(
                context,
                "202208191509065562",
                "202208191509065940"
            )
        // The !! throws when no cached result exists for these ids, while a null versionArgs map
        // just yields every default.
        val values = abTestResult!!.versionArgs
        // Elvis binds tighter than ==, so this reads (value ?: 0) == 1: only "1" enables the
        // cache, and a missing or non-integer value disables it.
        val isOpen = values?.get("isOpen")?.toIntOrNull() ?: 0 == 1
        val precision = values?.get("geoCode")?.toIntOrNull() ?: 6
        // The third slot is the one getCacheConfigWithSize fills from cacheSize.
        return GeoCodeCacheConfig(isOpen, precision, 30)
    }

    /**
     * 地址编译相关的配置，增加缓存大小读取
     */
    fun getCacheConfigWithSize(context: Context): GeoCodeCacheConfig {
        val abTestResult =
            AbTestManager.getSingleton().getABTestCacheResultWithId(context, "202208191505580557", "202208191505586019")
        val values = abTestResult!!.versionArgs
        val isOpen = values?.get("isOpen")?.toIntOrNull() ?: 0 == 1
        val precision = values?.get("geoCode")?.toIntOrNull() ?: 9
        val cacheSize = values?.get("cacheSize")?.toIntOrNull() ?: 30
        return GeoCodeCacheConfig(isOpen, precision, cacheSize)
    }

    /**
     * 返回abType
     */
    fun getAbType(context: Context): String {
        val abTestResult =
            AbTestManager.getSingleton().getABTestCacheResultWithId(context, "202210081111118970", "202210081117493929")
        return abTestResult.versionArgs?.get("abType") ?: "v5"
    }
}
