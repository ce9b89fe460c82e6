/*
 * Suspending loader that turns a source bean and its creatives, which may contain nulls, into a
 * PromotionResult.
 */
package com.cytavel.ads.widget.promotion.loader

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.widget.promotion.PromotionResult

interface AdLoader {
    suspend fun load(
        adSourcesBean: HBAdSourcesBean,
        creatives: List<HBAdCreativeBean?>
    ): PromotionResult
}
