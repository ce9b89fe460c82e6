/*
 * Holds one third-party reward ad source alongside the load state it inherits.
 */
package com.cytavel.ads.library_ads_thirdcore.loader

import com.cytavel.ads.library_ads_base.adapter.banner.RewardAdSource
import com.cytavel.ads.library_ads_base.params.AdLoadState

/** 第三方广告 Holder */
class ThirdAdHolder : AdLoadState() {
    var ad: RewardAdSource? = null
}
