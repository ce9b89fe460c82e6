/*
 * Reward ad callbacks: requested, a loaded ActionAd result, or a failure code and message with
 * optional string extras, then shown, closed and rewarded.
 */
package com.cytavel.ads.library_ads_base.adapter.banner

import com.cytavel.ads.library_ads_base.core.ActionAd
import com.cytavel.ads.library_ads_base.core.AdResult

interface RewardListener {
    fun onAdRequested()
    fun onAdLoaded(result: AdResult<ActionAd>, extras: Map<String, String>? = null)
    fun onAdFailed(code: Int, message: String, extras: Map<String, String>? = null)
    fun onAdShown()
    fun onAdClosed()
    fun onAdRewarded()
}
