/*
 * Callbacks that report a feed ad load back to its caller, each with the creative bean it
 * concerns. FeedAdLoader looks up the current listener for each bean and forwards adapter events
 * here.
 */
package com.cytavel.ads.platforms.feed

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.library_ads_base.core.ActionAd
import com.cytavel.ads.library_ads_base.core.AdResult

interface AdListener {
    fun onAdLoaded(creativeBean: HBAdCreativeBean, result: AdResult<ActionAd>)

    fun onAdFailed(creativeBean: HBAdCreativeBean, code: Int, msg: String)

    fun onAdRenderSuccess(creativeBean: HBAdCreativeBean)

    fun onAdClosed(creativeBean: HBAdCreativeBean)

    fun onAdClick(creativeBean: HBAdCreativeBean)

    fun onAdShown(creativeBean: HBAdCreativeBean)
}
