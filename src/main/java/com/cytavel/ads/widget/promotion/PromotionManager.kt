/*
 * Implements PromotionService by delegating to a lazily created ContainerPromotionLoader and
 * converting its PromotionListener callbacks into the caller's PromotionCallback.
 */
package com.cytavel.ads.widget.promotion

import android.content.Context
import com.cytavel.ads.widget.promotion.asset.PromotionModel
import com.cytavel.ads.widget.promotion.asset.PromotionView
import com.cytavel.ads.widget.promotion.callback.PromotionCallback
import com.cytavel.ads.widget.promotion.callback.PromotionListener

/**
 * 大促
 */
class PromotionManager(context: Context) : PromotionService {

    private val loader: PromotionLoader by lazy { ContainerPromotionLoader(context) }

    override fun load(adSlot: PromotionAdSlot, listener: PromotionCallback) {
        loader.load(adSlot, object : PromotionListener {
            override fun onLoaded(ads: PromotionView) {
                // The loaded view must also be a PromotionModel, otherwise this cast throws
                // ClassCastException.
                listener.onLoaded(ads as PromotionModel)
            }

            override fun onError(code: Int, msg: String) {
                listener.onError(code, msg)
            }
        })
    }

    override fun release() {
        // Creates the loader if load was never called; its release then destroys nothing because
        // no container exists.
        loader.release()
    }
}
