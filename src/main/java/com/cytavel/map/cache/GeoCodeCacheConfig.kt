/*
 * Holds a cache switch, the geocode level (default 9) and a size.
 */
package com.cytavel.map.cache

data class GeoCodeCacheConfig(
        var isOpens: Boolean = false,
        var geoCode: Int = 9,
        val cacheSize: Int = 50
)
