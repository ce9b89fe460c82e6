/*
 * Splash callbacks for requested, a ViewAd result, or a failure code with optional string extras,
 * then shown and closed. Unlike the reward callbacks, there is no rewarded event.
 */
package com.cytavel.ads.library_ads_base.adapter.splash

import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ViewAd

interface SplashListener {
    fun onAdRequested()
    fun onAdLoaded(result: AdResult<ViewAd>, extras: Map<String, String>? = null)
    fun onAdFailed(code: Int, message: String, extras: Map<String, String>? = null)
    fun onAdShown()
    fun onAdClosed()
}
