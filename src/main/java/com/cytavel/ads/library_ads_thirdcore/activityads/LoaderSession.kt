package com.cytavel.ads.library_ads_thirdcore.activityads

import com.cytavel.ads.library_ads_base.adapter.reward.FeedAdSource
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.BaseAdResult
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.ads.library_ads_base.params.BaseSession

/** 保存广告加载结果的会话。 */
class LoaderSession : BaseSession() {

    var adapter: FeedAdSource? = null
    var successResults: AdResult<List<ListenedAd?>?>? = null

    /**
     * Stores the results and notifies observers; every result is replaced, not merged.
     */
    fun submitResults(successResults: AdResult<List<ListenedAd?>?>) {
        this.successResults = successResults
        notifyChanged()
    }

    /**
     * first() throws on an empty data list; it returns null only when the result or its data is
     * null.
     */
    override fun getFirstResult(): BaseAdResult? = successResults?.data?.first()
}
