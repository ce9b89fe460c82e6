/*
 * Public entry point for loading and releasing promotions.
 */
package com.cytavel.ads.widget.promotion

import com.cytavel.ads.widget.promotion.callback.PromotionCallback

interface PromotionService {
    fun load(adSlot: PromotionAdSlot, listener: PromotionCallback)
    fun release()
}
