/*
 * Keeps the splash ad source of one candidate request, so the winning candidate can later be
 * prepared and disposed.
 */
package com.cytavel.ads.library_ads_thirdcore.splash

import com.cytavel.ads.library_ads_base.adapter.splash.SplashAdSource
import com.cytavel.ads.library_ads_base.params.AdLoadState

/**
 * 开屏广告会话，持有发起请求的广告源。
 */
class AdapterHolder : AdLoadState() {

    var adapter: SplashAdSource? = null
}
