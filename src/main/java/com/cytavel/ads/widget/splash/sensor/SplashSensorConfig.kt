/*
 * Builds splash-screen sensor settings from an A/B test result and decides whether the sensor
 * feature applies to a given experiment mode. fromAbTestResult reads the config key and type from
 * the version arguments and looks up a SensorTriggerConfig. It falls back to the default config
 * when the version ID is blank or the looked-up config is invalid. isEnabledForMode combines the
 * version ID, the type and the config's own validity.
 */
package com.cytavel.ads.widget.splash.sensor

import com.cytavel.abtest.core.bean.AbTestResult
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.util.SplashConfigs
import com.cytavel.ads.trigger.SensorTriggerConfig

class SplashSensorConfig(
  val abVersionID: String,
  val config: SensorTriggerConfig,
  private val abType: Int = 0,
) {

  companion object {
    /** 实验组一 */
    private const val MODE_FIRST = 1

    /** 实验组二 */
    private const val MODE_SECOND = 2

    /** 实验组一和实验组二都需要 */
    private const val MODE_BOTH = 3

    fun fromAbTestResult(result: AbTestResult): SplashSensorConfig {
      val versionID = result.versionID.orEmpty()
      // A blank version ID keeps that ID but gets the default config and type 0.
      if (versionID.isBlank() || versionID == "") {
        return createDefaultConfig(versionID)
      }
      // 从abtestVersionArgs中取config参数
      val params = result.versionArgs
      val configKey = params?.get("config")
      // 从abtestVersionArgs中取type参数
      val splashABType = params?.get("type")?.toIntOrNull() ?: 0
      val sensorConfig = SplashConfigs.getSensorParams(configKey)
      return if (sensorConfig.isValid()) {
        AdLog.debug(
          "\u5f00\u5c4f\u6447\u4e00\u6447\u5b9e\u9a8c\u7ec4\u914d\u7f6e: [configKey: $configKey, splashABType:" +
              "$splashABType, sensorType:" +
              "${sensorConfig.sensorType}" +
              "" +
              "${sensorConfig.threshold}" +
              "" +
              "${sensorConfig.interval}] versionID:" +
              "$versionID", "HBAndroidMobileAds_Splash"
        )
        // 使用参数
        SplashSensorConfig(versionID, sensorConfig, splashABType)
      } else {
        // 使用默认配置
        createDefaultConfig("")
      }
    }

    fun createDefaultConfig(versionID: String): SplashSensorConfig {
      AdLog.debug(
        "\u5f00\u5c4f\u6447\u4e00\u6447\u5bf9\u7167\u7ec4\u914d\u7f6e $versionID", "HBAndroidMobileAds_Splash"
      )
      // 使用默认配置
      val defaultConfig = SensorTriggerConfig.createDefault()
      return SplashSensorConfig(versionID, defaultConfig)
    }
  }

  /**
   * These are primitive copies seeded from config, so changing them leaves config untouched.
   */
  var threshold: Float = config.threshold
  var interval: Int = config.interval

  val sensorKey get() = config.mediaUrl
  val sensorLevel get() = config.mediaType
  val sensorName get() = config.title
  val sensorTag get() = config.desc

  /**
   * Example: abType 3 with a non-empty ID and a valid config returns true for both modes, while
   * abType 2 returns true only when firstMode is false.
   */
  fun isEnabledForMode(firstMode: Boolean): Boolean {
    val isEmpty = abVersionID == ""
    if (isEmpty) return false

    val isValidMode = if (firstMode) {
      this.abType == MODE_FIRST || this.abType == MODE_BOTH
    } else {
      this.abType == MODE_SECOND || this.abType == MODE_BOTH
    }

    return isValidMode && config.isValid()
  }
}
