/*
 * Callback pair reporting a load success, or an error code with a message.
 */
package com.cytavel.ads.library_ads_base.adapter.callback

interface AdCallback {
    fun onAdLoaded()
    fun onAdError(code: Int, message: String)
}
