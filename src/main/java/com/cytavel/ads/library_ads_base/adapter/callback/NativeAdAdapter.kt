package com.cytavel.ads.library_ads_base.adapter.callback

import android.view.View
import android.view.ViewGroup
import com.cytavel.ads.library_ads_base.adapter.commons.AdLifecycle

/**
 * Adapter for native ad rendering.
 */
interface NativeAdAdapter : AdLifecycle {
    /**
     * Get the native ad view.
     *
     * @return The ad's native view, or null if not yet created
     */
    fun getView(): View?

    /**
     * Bind the ad view to the container.
     *
     * @param container The view group to render the ad into
     * @param callback The ad callback
     */
    fun bindView(container: ViewGroup, callback: AdCallback)

    /**
     * Sets the interaction listener for ad events.
     */
    fun setListener(listener: AdInteractionListener)
}
