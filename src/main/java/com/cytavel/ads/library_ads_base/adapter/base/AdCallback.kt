/*
 * Reports a bind outcome: a failure with a code and message, or a success with a SplashAd result,
 * each with optional string extras.
 */
package com.cytavel.ads.library_ads_base.adapter.base

import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.SplashAd

interface AdCallback {

    /**
     * 广告加载失败
     */
    fun onAdFailed(code: Int, message: String, extras: Map<String, String>? = null)

    /**
     * 广告加载成功
     */
    fun onAdLoaded(result: AdResult<SplashAd>, extras: Map<String, String>? = null)

}
