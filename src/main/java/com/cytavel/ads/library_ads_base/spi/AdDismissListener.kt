package com.cytavel.ads.library_ads_base.spi

/**
 * Called when an ad is dismissed.
 */
interface AdDismissListener {
    fun onDismiss()
}
