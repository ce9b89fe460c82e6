/*
 * Reward ad loader: load reports through a RewardListener, and result exposes the loaded ActionAd,
 * or null.
 */
package com.cytavel.ads.library_ads_base.adapter.banner

import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.core.ActionAd
import com.cytavel.ads.library_ads_base.core.AdResult

interface RewardLoader {
    val result: AdResult<ActionAd>?

    fun init()
    fun load(reqInfo: AdRequest, listener: RewardListener)
    fun release()
}
