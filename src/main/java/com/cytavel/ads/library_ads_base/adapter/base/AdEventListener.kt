package com.cytavel.ads.library_ads_base.adapter.base

/**
 * 广告的核心事件回调
 */
interface AdEventListener {

    /**
     * 广告展示
     */
    fun onAdShow()

    /**
     * 广告被点击
     */
    fun onAdClick()

    /**
     * 广告关闭
     */
    fun onAdClose()

    /**
     * 广告播放结束回调
     */
    fun onAdComplete()

}
