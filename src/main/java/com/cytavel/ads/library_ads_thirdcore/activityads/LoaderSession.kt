package com.cytavel.ads.library_ads_thirdcore.activityads

import com.cytavel.ads.library_ads_base.adapter.reward.FeedAdSource
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.BaseAdResult
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.ads.library_ads_base.params.AdLoadState

/** 保存广告加载结果的会话。 */
class LoaderSession : AdLoadState() {

    var adapter: FeedAdSource? = null
    var successResults: AdResult<List<ListenedAd>>? = null

    /**
     * Stores the results and notifies observers; every result is replaced, not merged.
     */
    fun submitResults(successResults: AdResult<List<ListenedAd>>) {
        this.successResults = successResults
        updateRatio()
    }

    /**
     * firstOrNull() returns null when the result or its data is null, or when the data list is
     * empty.
     */
    override fun currentAd(): BaseAdResult? = successResults?.data?.firstOrNull()
}
