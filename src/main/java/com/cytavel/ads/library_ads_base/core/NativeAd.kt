/*
 * Native ad that delegates its view, listener and view binding to a NativeAdAdapter.
 */
package com.cytavel.ads.library_ads_base.core

import android.view.View
import android.view.ViewGroup
import com.cytavel.ads.library_ads_base.adapter.callback.AdInteractionListener
import com.cytavel.ads.library_ads_base.adapter.callback.AdCallback
import com.cytavel.ads.library_ads_base.adapter.callback.NativeAdAdapter

class NativeAd(private val adResultAdapter: NativeAdAdapter) : ViewAd(adResultAdapter) {

    fun setRenderListener(listener: AdInteractionListener) {
      adResultAdapter.setListener(listener)
    }

    override fun getView(): View? =
        adResultAdapter.getView()

    /**
     * Binds the ad into container. The listener type is the AdCallback imported from the
     * adapter.callback package, not the generic AdCallback in this package.
     */
    fun render(container: ViewGroup, listener: AdCallback) =
        adResultAdapter.bindView(container, listener)
}
