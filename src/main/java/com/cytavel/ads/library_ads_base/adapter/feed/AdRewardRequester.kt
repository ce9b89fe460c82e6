/*
 * Contract for requesting a rewarded ad, which arrives as an InterstitialAd through an
 * ExposureCallback rather than a LoadCallback.
 */
package com.cytavel.ads.library_ads_base.adapter.feed

import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.ExposureCallback
import com.cytavel.ads.library_ads_base.core.InterstitialAd

/**
 * 激励广告的请求者
 */
interface AdRewardRequester {
    fun request(requestInfo : AdRequestInfo, callback: ExposureCallback<InterstitialAd>)
}
