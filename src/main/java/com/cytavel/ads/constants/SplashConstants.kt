/*
 * Splash-screen constants: timing values, remote config keys, integer codes for splash states,
 * actions and display modes, and two extra-content keys.
 */
package com.cytavel.ads.constants

object SplashConstants {
    const val SPLASH_HEIGHT_RATIO = 90f

    /**
     * Timeout and delay are Int milliseconds while the animation and interval values are Long, so
     * callers needing a Long must convert the first two.
     */
    const val SPLASH_TIMEOUT_MS = 5000

    const val SPLASH_DELAY_MS = 500

    const val SPLASH_ANIM_MS = 600L

    const val SPLASH_INTERVAL_MS = 1_000L

    const val SCREEN_OPENING_SECONDS_KEY = "screenopenning_seconds"

    const val MARKET_SCREEN_OPENING_SECONDS_KEY = "market_screenopenning_seconds"

    const val SPLASH_SWITCH_CONFIG_KEY = "splash_switch_new_config"

    const val ADS_SPLASH_WHOLE_CONFIG_KEY = "ads_splash_whole_config"

    const val ADS_SPLASH_SENSOR_CONFIG_KEY = "ads_splash_sensor_config"

    // ==== 闪屏状态常量 ==== //
    const val SPLASH_STATE_1 = 1
    const val SPLASH_STATE_2 = 2

    const val SPLASH_STATE_3 = 3
    const val SPLASH_STATE_5 = 5
    const val SPLASH_STATE_6 = 6

    const val SPLASH_STATE_4 = 4

    // ==== 闪屏动作常量 ==== //
    const val SPLASH_ACTION_1 = 1

    const val SPLASH_ACTION_2 = 2

    // ==== 点睛广告Key ==== //
    const val CLICK_EYE_KEY = "clickEye"

    // ==== 闪屏样式Key ==== //
    const val SPLASH_MODE_0 = 0

    const val SPLASH_MODE_1 = 1

    const val SPLASH_MODE_2 = 2

    // ==== 特殊闪屏Key ==== //
    const val SPECIAL_DRAWABLE_KEY = "specialDrawable"
}
