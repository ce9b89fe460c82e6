/*
 * Names the SharedPreferences file and key under which the address cache is stored.
 */
package com.cytavel.rm.multi.ble.b

object CacheConstants {
    // -------------------- 存储键定义 --------------------
    private const val PREFS_NAME = "ride_blue_tooth_cache_impl"
    private const val CACHE_KEY = "cache"
}
