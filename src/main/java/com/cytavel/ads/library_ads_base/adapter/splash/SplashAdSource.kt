/*
 * Splash ad source: request delivers one ViewAd for an AdRequestInfo through an AdCallback,
 * alongside prepare and dispose.
 */
package com.cytavel.ads.library_ads_base.adapter.splash

import com.cytavel.ads.library_ads_base.core.AdCallback
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.ViewAd

interface SplashAdSource {
    fun prepare()

    fun request(
        reqInfo: AdRequestInfo,
        callback: AdCallback<ViewAd>
    )

    fun dispose()
}
