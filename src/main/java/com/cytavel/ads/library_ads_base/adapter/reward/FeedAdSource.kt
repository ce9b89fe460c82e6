/*
 * Feed ad source: request delivers a list of ListenedAd for an AdRequestInfo through a plain
 * AdCallback, alongside prepare and dispose.
 */
package com.cytavel.ads.library_ads_base.adapter.reward

import com.cytavel.ads.library_ads_base.core.AdCallback
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.ListenedAd

interface FeedAdSource {
    fun prepare()

    fun request(
        reqInfo: AdRequestInfo,
        callback: AdCallback<List<ListenedAd>>
    )

    fun dispose()
}
