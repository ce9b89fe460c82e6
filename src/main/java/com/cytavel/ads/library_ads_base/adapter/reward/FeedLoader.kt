/*
 * Feed ad loader: load reports through a FeedListener, and result exposes the loaded ListenedAd
 * list, or null.
 */
package com.cytavel.ads.library_ads_base.adapter.reward

import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ListenedAd

interface FeedLoader {
    val result: AdResult<List<ListenedAd>>?

    fun init()
    fun load(reqInfo: AdRequest, listener: FeedListener)
    fun release()
}
