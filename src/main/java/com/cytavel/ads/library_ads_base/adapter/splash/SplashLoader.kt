/*
 * Splash ad loader: load reports through a SplashListener, and result exposes the loaded ViewAd,
 * or null.
 */
package com.cytavel.ads.library_ads_base.adapter.splash

import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ViewAd

interface SplashLoader {
    val result: AdResult<ViewAd>?

    fun init()
    fun load(reqInfo: AdRequest, listener: SplashListener)
    fun release()
}
