/*
 * Declares the callbacks one creative's load reports to a caller: click, close, failure with a
 * code and message, successful load with its result, and show.
 */
package com.cytavel.ads.platforms.loader2

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ViewAd

interface AdListener {

    fun onAdClick(creativeBean: HBAdCreativeBean)

    fun onAdClosed(creativeBean: HBAdCreativeBean)

    fun onAdFailed(creativeBean: HBAdCreativeBean,code:Int,msg:String)

    fun onAdLoaded(creativeBean: HBAdCreativeBean,result: AdResult<ViewAd>)

    fun onAdShown(creativeBean: HBAdCreativeBean)
}
