package com.cytavel.ads.library_ads_base.adapter.callback

/**
 * Callback for ad interaction.
 */
interface AdInteractionListener {
    /**
     * Ad interaction events, delivered via ThreadUtils.post when raised from AbstractAdAdapter.
     */
    fun onAdExposed()
    fun onAdClicked()
    fun onAdProgress(progress: Int)
}
