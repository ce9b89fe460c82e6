/*
 * Contract for a source of reward ads: request delivers one ActionAd for an AdRequestInfo through
 * an ExtendedAdCallback, alongside prepare and dispose.
 */
package com.cytavel.ads.library_ads_base.adapter.banner

import com.cytavel.ads.library_ads_base.core.ActionAd
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.ExtendedAdCallback

interface RewardAdSource {
    fun prepare()

    fun request(
        reqInfo: AdRequestInfo,
        callback: ExtendedAdCallback<ActionAd>
    )

    fun dispose()
}
