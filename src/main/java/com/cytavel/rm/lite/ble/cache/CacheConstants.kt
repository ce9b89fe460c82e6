/*
 * File-private names for a preferences file and the key holding its stored cache.
 */
package com.cytavel.rm.lite.ble.cache

/**
 * 缓存常量
 */
private const val PREFS_NAME = "ride_blue_tooth_cache_impl"
private const val CACHE_KEY = "cache"
