package com.cytavel.ads.library_ads_base.core

import android.view.View
import android.view.ViewGroup
import com.cytavel.ads.library_ads_base.adapter.callback.AdInteractionListener
import com.cytavel.ads.library_ads_base.adapter.callback.AdRenderCallback
import com.cytavel.ads.library_ads_base.adapter.callback.NativeAdAdapter

class NativeAd(private val adResultAdapter: NativeAdAdapter) : ViewAd(adResultAdapter) {

    fun setRenderListener(listener: AdInteractionListener) {
      adResultAdapter.setListener(listener)
    }

    override fun getView(): View =
        adResultAdapter.getAdView()

    fun render(container: ViewGroup, listener: AdRenderCallback) =
        adResultAdapter.bindView(container, listener)
}
