/*
 * Extends PlatformAdapter with a per-creative contract: loadAd takes a creative, a size and a slot
 * id and answers through an AdListener, while preloadAd suspends for a PreloadResult. setListener
 * and getLoadResult then refer back to a creative passed earlier.
 */
package com.cytavel.ads.platforms.loader2

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ViewAd
import com.cytavel.ads.platforms.PlatformAdapter
import com.cytavel.ads.widget.container.PreloadResult

interface AdLoader : PlatformAdapter {

    fun loadAd(
        bean: HBAdCreativeBean?,
        width: Float,
        height: Float,
        slotId: String,
        listener: AdListener
    )

    fun setListener(bean: HBAdCreativeBean?,listener: AdListener)

    fun getLoadResult(bean: HBAdCreativeBean?):AdResult<ViewAd>?
    suspend fun preloadAd(
        bean: HBAdCreativeBean?,
        width: Float,
        height: Float,
        slotId: String
    ): PreloadResult
}
