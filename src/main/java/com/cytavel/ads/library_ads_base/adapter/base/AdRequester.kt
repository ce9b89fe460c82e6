/*
 * Contract for fetching a SplashAd: request delivers its outcome to the given LoadCallback, and
 * cancel abandons the request.
 */
package com.cytavel.ads.library_ads_base.adapter.base

import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.LoadCallback
import com.cytavel.ads.library_ads_base.core.SplashAd

interface AdRequester {

    /**
     * 请求广告
     */
    fun request(requestInfo: AdRequestInfo, callback: LoadCallback<SplashAd>)

    /**
     * 取消广告请求
     */
    fun cancel()

}
