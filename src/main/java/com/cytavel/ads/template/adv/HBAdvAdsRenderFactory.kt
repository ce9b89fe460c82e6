/*
 * Maps an ad position key to the render implementation for that slot.
 */
package com.cytavel.ads.template.adv

import android.content.Context

object HBAdvAdsRenderFactory {
    fun createRender(context: Context, positionKey: String?): IHBAdvAdsRender? {
        // Only "jm_fs_feeds" produces a renderer; any other key, including null, returns null.
        return when (positionKey) {
            "jm_fs_feeds" -> {
                val renderImpl = HBCatLiveFeedAdvAdsRenderImpl(context)
                renderImpl
            }
            else -> {
                null
            }
        }
    }
}
