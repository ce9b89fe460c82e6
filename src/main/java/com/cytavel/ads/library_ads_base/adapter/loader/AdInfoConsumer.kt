package com.cytavel.ads.library_ads_base.adapter.loader

/**
 * Single-method callback that receives an AdInfo.
 */
interface AdInfoConsumer {
    /**
     * 接收广告信息的回调方法
     *
     * @param adInfo 封装了广告相关信息的对象
     */
    fun accept(adInfo: AdInfo)
}
