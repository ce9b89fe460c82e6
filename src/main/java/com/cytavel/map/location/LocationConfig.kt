/*
 * Reads the map_location_ubt_config JSON from the config center's Platform module into
 * LocationConfigValues. initialize must run first to load it. Until then, or when loading fails or
 * a field is not positive, each getter returns its built-in default.
 */
package com.cytavel.map.location

import android.content.Context
import com.cytavel.configcenterclient.ConfigCenterManager
import com.talrelia.cknetworking.util.JsonUtils

/**
 * 定位配置管理
 * 从配置中心读取 map_location_ubt_config 配置
 */
object LocationConfig {
    // 时间常量
    const val ONE_SECOND_MS = 1000L
    const val TWO_SECONDS_MS = 2000L
    const val THREE_SECONDS_MS = 3000L

    // 模式常量
    const val MODE_ONE = 1
    const val MODE_TWO = 2
    const val MODE_THREE = 3

    /**
     * This flag is set before loading, so a failed load is not retried and the getters keep
     * returning their defaults.
     */
    private var initialized = false
    private var config: LocationConfigValues? = null

    /**
     * 初始化配置
     */
    fun initialize(@Suppress("UNUSED_PARAMETER") context: Context) {
        if (!initialized) {
            initialized = true
            loadConfig()
        }
    }

    /**
     * 加载配置
     */
    private fun loadConfig() {
        try {
            // 配置读取
            val defaultValue = ""
            // Any exception from the config center or from JSON parsing is caught below, and
            // config stays null.
            val value = ConfigCenterManager.requireInstance().getModuleConfig("Platform").getString("map_location_ubt_config", defaultValue)
            config = JsonUtils.fromJson(value, LocationConfigValues::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取单次定位超时时间（毫秒）
     * 默认：3分钟 = 180000ms
     */
    fun getTimeoutMillis(): Long {
        val cfg = config
        if (cfg == null) {
            // The default is 3000 × 60 = 180000 ms, which is 3 minutes.
            return THREE_SECONDS_MS * 60
        }
        // A value of zero or below is treated as unset and falls back to the default.
        return if (cfg.timeoutMillis > 0) {
            cfg.timeoutMillis
        } else {
            THREE_SECONDS_MS * 60
        }
    }

    /**
     * 获取距离过滤值（米）
     * 默认：100米
     */
    fun getDistanceFilter(): Float {
        val cfg = config
        if (cfg == null) {
            return 100f
        }
        return if (cfg.distanceFilter > 0) {
            cfg.distanceFilter
        } else {
            100f
        }
    }

    /**
     * 获取实时定位间隔（毫秒）
     * 默认：5秒 = 5000ms
     */
    fun getIntervalMillis(): Long {
        val cfg = config
        if (cfg == null) {
            return ONE_SECOND_MS * 5
        }
        return if (cfg.intervalSeconds > 0) {
            // The config value is in seconds; for example, intervalSeconds 3 gives 3 × 1000 = 3000
            // ms.
            cfg.intervalSeconds * ONE_SECOND_MS
        } else {
            ONE_SECOND_MS * 5
        }
    }
}
