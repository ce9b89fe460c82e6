/*
 * Contract for loading feed ads on top of PlatformAdapter. A caller starts a load with a listener,
 * suspends until the first result, later swaps the listener for a bean, and reads back the loaded
 * result.
 */
package com.cytavel.ads.platforms.feed

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.library_ads_base.core.ActionAd
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.platforms.PlatformAdapter
import com.cytavel.ads.widget.container.PreloadResult

interface FeedAdService : PlatformAdapter {

    suspend fun awaitAd(bean: HBAdCreativeBean?, width: Float, height: Float, slotId: String): PreloadResult

    fun loadAd(bean: HBAdCreativeBean?, width: Float, height: Float, slotId: String, listener: AdListener)

    fun registerListener(bean: HBAdCreativeBean?, listener: AdListener)

    fun getAdResult(bean: HBAdCreativeBean?): AdResult<ActionAd>?

}
