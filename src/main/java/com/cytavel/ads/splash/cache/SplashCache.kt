/*
 * Reads and writes per-ad-unit splash values: a cached JSON string, a has-cache flag, and the last
 * show time, show count and show timestamp. Each accessor builds a CacheDelegate from a derived
 * key and a default, then goes through a local delegated variable. The setter and getter for one
 * value must therefore derive the same key.
 */
package com.cytavel.ads.splash.cache

import com.cytavel.ads.widget.splash.worker.HBSplashLoadDataWorker

internal object SplashCache {

    fun getJson(adUnitID: String): String {
        val json: String by CacheDelegate(adUnitID, "")
        return json
    }

    fun hasCache(adUnitID: String): Boolean {
        // The flag's key is the ad unit ID with the worker's suffix appended, and it defaults to
        // false.
        val hasCache: Boolean by CacheDelegate(adUnitID + HBSplashLoadDataWorker.hasAdvertSuffix, false)
        return hasCache
    }

    /**
     * Keys are the ad unit ID plus a fixed suffix, so "abc" maps to "abc_splashShowTimestamp". The
     * distinct suffixes keep the three values apart.
     */
    private fun getSplashShowTimestampKey(adUnitID: String) = "${adUnitID}_splashShowTimestamp"

    private fun getSplashShowTimeKey(adUnitID: String) = "${adUnitID}_cacheSplashShowTime"

    private fun getSplashShowCountKey(adUnitID: String) = "${adUnitID}_cacheSplashShowCount"

    fun getSplashShowTime(adUnitID: String): String {
        val splashShowTime: String by CacheDelegate(getSplashShowTimeKey(adUnitID), "")
        return splashShowTime
    }

    fun setSplashShowTime(adUnitID: String, time: String) {
        var splashShowTime: String by CacheDelegate(getSplashShowTimeKey(adUnitID), "")
        splashShowTime = time
    }

    fun getSplashShowCount(adUnitID: String): Int {
        val splashShowCount: Int by CacheDelegate(getSplashShowCountKey(adUnitID), 0)
        return splashShowCount
    }

    fun setSplashShowCount(adUnitID: String, count: Int) {
        var splashShowCount: Int by CacheDelegate(getSplashShowCountKey(adUnitID), 0)
        splashShowCount = count
    }

    fun setSplashShowTimestamp(adUnitID: String, timestamp: Long) {
        var splashShowTimestamp: Long by CacheDelegate(getSplashShowTimestampKey(adUnitID), 0L)
        splashShowTimestamp = timestamp
    }

    fun getSplashShowTimestamp(adUnitID: String): Long {
        val splashShowTimestamp: Long by CacheDelegate(getSplashShowTimestampKey(adUnitID), 0L)
        return splashShowTimestamp
    }

}
