/*
 * Feed load outcome callbacks: either a list of ListenedAd or a failure code and message, each
 * with optional string extras.
 */
package com.cytavel.ads.library_ads_base.adapter.reward

import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ListenedAd

interface FeedListener {
    fun onAdLoaded(result: AdResult<List<ListenedAd>>, extras: Map<String, String>? = null)

    fun onAdFailed(code: Int, message: String, extras: Map<String, String>? = null)
}
