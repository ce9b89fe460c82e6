package com.cytavel.map.location

/**
 * 定位配置（配置中心 Platform/map_location_ubt_config 的 JSON）；0 表示未配置
 */
data class LocationConfigValues(
    var timeoutMillis: Long = 0L,
    var distanceFilter: Float = 0f,
    var intervalSeconds: Long = 0L
)
