package com.cytavel.ads.library_ads_base.adapter.feed

import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.InterstitialAd

/**
 * 激励广告的加载回调
 */
interface AdRewardCallback {

    /**
     * 视频准备好时
     */
    fun onAdReady()

    /**
     * 广告加载失败
     */
    fun onAdFailed(code: Int, message: String, extras: Map<String, String>? = null)

    /**
     * 广告加载成功，返回InterstitialAd对象
     */
    fun onAdLoaded(result: AdResult<InterstitialAd>, extras: Map<String, String>? = null)
}
