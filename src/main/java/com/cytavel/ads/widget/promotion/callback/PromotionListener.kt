/*
 * Same shape as the callback, but delivers the richer PromotionView on success.
 */
package com.cytavel.ads.widget.promotion.callback

import com.cytavel.ads.widget.promotion.asset.PromotionView

interface PromotionListener {

    fun onError(code: Int, msg: String)

    fun onLoaded(model: PromotionView)
}
