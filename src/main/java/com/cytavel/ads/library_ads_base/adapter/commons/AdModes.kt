package com.cytavel.ads.library_ads_base.adapter.commons

/**
 * 广告模式
 */
object AdModes {
    /**
     * 普通广告
     */
    const val MODE_NORMAL = 0

    /**
     * 全屏广告
     */
    const val MODE_FULLSCREEN = 1
}
