/*
 * Contract for loading third-party ads per creative bean: callers register a listener for a bean,
 * start a load with bid, floor and slot values, then read the stored result, or use the suspending
 * variant, which returns a PreloadResult.
 */
package com.cytavel.ads.platforms.loader

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.ads.platforms.PlatformAdapter
import com.cytavel.ads.widget.container.PreloadResult

interface PlatformLoader : PlatformAdapter {

    fun loadAd(creativeBean: HBAdCreativeBean?, bidPrice: Float, floorPrice: Float, slotId: String)
    suspend fun loadAdSuspend(creativeBean: HBAdCreativeBean?, bidPrice: Float, floorPrice: Float, slotId: String): PreloadResult
    fun getAdResult(bean: HBAdCreativeBean?): AdResult<List<ListenedAd>>?
    fun setAdListener(creativeBean: HBAdCreativeBean?, listener: AdLoadListener)
}
