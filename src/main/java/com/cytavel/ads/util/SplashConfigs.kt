/*
 * Reads splash settings from the config center's "Platform" module through lazies, so each value
 * is fetched once. Any failure or missing value falls back to an empty default.
 * getConfigOrDefaults fills fields that are not positive with fixed numbers. getSensorParams looks
 * up the map for one scene and passes it to SensorTriggerConfig.
 */
package com.cytavel.ads.util

import com.cytavel.ads.dataservice.model.HBSplashTotalConfig
import com.cytavel.ads.trigger.SensorTriggerConfig
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.configcenterclient.getObject

/**
 * 开屏相关的远程配置读取，读取失败时使用默认配置。
 */
object SplashConfigs {

    /**
     * A lazy is computed only once, so a failed read keeps the default for the life of the
     * process, and later config changes are not read again.
     */
    private val configLazy = lazy {
        runCatching {
            ConfigCenterManager.requireInstance()
                .getModuleConfig("Platform")
                .getObject("ads_splash_whole_config", HBSplashTotalConfig::class.java)
                ?: HBSplashTotalConfig()
        }.getOrElse { HBSplashTotalConfig() }
    }

    private val sensorConfigLazy = lazy {
        runCatching {
            ConfigCenterManager.requireInstance()
                .getModuleConfig("Platform")
                .getObject("ads_splash_sensor_config", HashMap::class.java) as? HashMap<String, Any>
                ?: HashMap<String, Any>()
        }.getOrElse { HashMap<String, Any>() }
    }

    fun getConfigOrDefaults(): HBSplashTotalConfig {
        val config = configLazy.value
        // The cached object is changed in place, so the defaults stay on it across calls. For
        // example, a count of 0 becomes 4.
        if (config.real_time_waiting_count <= 0) {
            config.real_time_waiting_count = 4
        }
        if (config.real_time_waiting_time <= 0) {
            config.real_time_waiting_time = 150
        }
        if (config.third_tolerate_time <= 0) {
            config.third_tolerate_time = 1000
        }
        if (config.hot_splash_timeout <= 0) {
            config.hot_splash_timeout = 600
        }
        if (config.hot_splash_third_timeout <= 0) {
            config.hot_splash_third_timeout = 1000
        }
        if (config.cache_valid_day <= 0) {
            config.cache_valid_day = 7
        }
        if (config.cache_max_count <= 0) {
            config.cache_max_count = 100
        }
        return config
    }

    fun getSensorParams(sceneType: String?): SensorTriggerConfig {
        // A blank scene returns the default config without reading the remote map.
        if (sceneType.isNullOrBlank()) {
            return SensorTriggerConfig.createDefault()
        }
        // A missing scene, or one whose value is not a map, gives null to fromMap.
        val sceneConfig = runCatching {
            sensorConfigLazy.value[sceneType] as? Map<*, *>
        }.getOrNull()
        return SensorTriggerConfig.fromMap(sceneConfig)
    }
}
