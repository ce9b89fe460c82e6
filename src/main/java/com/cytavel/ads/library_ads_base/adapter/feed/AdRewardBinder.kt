package com.cytavel.ads.library_ads_base.adapter.feed

import com.cytavel.ads.library_ads_base.adapter.AdRequest

/**
 * 广告绑定器；即将广告绑定到對應的场景
 */
interface AdRewardBinder {

    /**
     * 绑定广告到对应的场景
     */
    fun bind(request: AdRequest, callback: AdRewardCallback)

}
