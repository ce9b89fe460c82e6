/*
 * Holds one cache entry: key, sub-key, value, version, strategy names, options and space number,
 * each defaulted.
 */
package com.cytavel.component.cache.sparrow.item

data class CacheItem(
    val subKey: String = "",
    val version: Int = -1,
    val strategies: MutableList<String> = mutableListOf(),
    val cacheOptions: Int = 0, val key: String = "", val value: Any? = null, val spaceName: Int = 0
)
