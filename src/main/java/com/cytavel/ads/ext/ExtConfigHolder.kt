/*
 * Resolves the ads SDK's switches when they are asked for. Each getter asks the config center's
 * "Platform" module for a string, parses it and, if that fails, falls back to the matching mutable
 * field. The fields therefore act as local defaults the host may change, while a parseable remote
 * value always wins. A config center that cannot be reached counts as a missing key. SplashSwitch
 * is a separate in-memory flag with no remote key.
 */
package com.cytavel.ads.ext

import com.cytavel.configcenterclient.ConfigCenterManager

/**
 * Switches of the ads SDK's splash (trigger, open type, ADX, waits). Each value is read from the config
 * center's "Platform" module when it holds the key, else the default given here is used.
 */
object ExtConfigHolder {

    /**
     * Only coldTriggerEnabled, hotTriggerEnabled and defaultSplashOpenType have a config-center
     * key here; the other fields are plain values.
     */
    class Config {
        var triggerId: String = "202504141036416719"
        var triggerText: String? = null
        var triggerIcon: String? = null
        var triggerDescription: String? = null
        var triggerImageType: Int = 0
        var coldTriggerEnabled: Boolean = true
        var hotTriggerEnabled: Boolean = true
        var defaultSplashOpenType: Int = 0

        fun isTriggerEnabled(isCold: Boolean) =
            readBoolean(if (isCold) "splash_cold_trigger_enabled" else "splash_hot_trigger_enabled",
                if (isCold) coldTriggerEnabled else hotTriggerEnabled)

        fun getSplashOpenType(): Int = readInt("splash_open_type", defaultSplashOpenType)
    }

    object AdsConfig {
        var useSplashAction = false
        var splashAdxEnabled = false
        var defaultExtraWaitCount = 0

        fun isUseSplashAction() = readBoolean("use_splash_action", useSplashAction)

        val isSplashAdxEnabled: Boolean get() = readBoolean("splash_adx_enabled", splashAdxEnabled)

        fun getExtraWaitCount() = readInt("splash_extra_wait_count", defaultExtraWaitCount)
    }

    private val config = Config()
    var accelerationThreshold = 15f
    var triggerDuration = 300L
    var commercialAdEnabled = true
    var monetizedAdEnabled = true

    @JvmStatic
    fun getInstance() = this

    @JvmStatic
    fun getConfig() = config

    /** Acceleration (m/s², gravity removed) a shake must reach. */
    fun accelerationThreshold(): Float = readInt("splash_shake_threshold", accelerationThreshold.toInt()).toFloat()

    /** How long (ms) the acceleration must stay above the threshold. */
    fun triggerDuration(): Long = readInt("splash_shake_duration", triggerDuration.toInt()).toLong()

    /**
     * abFlag is checked first, so a false flag returns false without reading the config center.
     * The remote switch can only narrow a true flag.
     */
    fun isCommercialAdAllowed(abFlag: Boolean) = abFlag && readBoolean("commercial_ad_enabled", commercialAdEnabled)

    fun isMonetizedAdAllowed(abFlag: Boolean) = abFlag && readBoolean("monetized_ad_enabled", monetizedAdEnabled)

    /**
     * Any Throwable, including a config center that is not available yet, becomes null, which
     * every reader turns into its default.
     */
    private fun value(key: String): String? = try {
        ConfigCenterManager.requireInstance().getModuleConfig("Platform").getString(key, null)
    } catch (t: Throwable) {
        null
    }

    /**
     * toBooleanStrictOrNull accepts exactly "true" or "false", so "1" or "TRUE" falls back to the
     * default.
     */
    internal fun readBoolean(key: String, default: Boolean) = value(key)?.toBooleanStrictOrNull() ?: default

    /**
     * Whole numbers only: "300" gives 300, while "12.5" or " 15" gives the default. The 15f
     * default of accelerationThreshold therefore passes through as 15.
     */
    internal fun readInt(key: String, default: Int) = value(key)?.toIntOrNull() ?: default
}

/** Whether the splash loads in real time (true once a splash view asked for it). */
object SplashSwitch {
    /**
     * Volatile, so a value set on one thread is seen by readers on other threads; no other
     * synchronization is done.
     */
    @Volatile
    private var realTimeSplash = false

    @JvmStatic
    fun isRealTimeSplash() = realTimeSplash

    @JvmStatic
    fun setRealTimeSplash(realTime: Boolean) {
        realTimeSplash = realTime
    }
}
