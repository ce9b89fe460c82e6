/*
 * Receives either an error code with a message or a loaded model.
 */
package com.cytavel.ads.widget.promotion.callback

import com.cytavel.ads.widget.promotion.asset.PromotionModel

interface PromotionCallback {
    fun onError(code: Int, msg: String)

    fun onLoaded(model: PromotionModel)
}
