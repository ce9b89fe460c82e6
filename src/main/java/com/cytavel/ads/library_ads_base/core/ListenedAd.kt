/*
 * Abstract view ad over native ad data that exposes the adapter's fields as read-only properties
 * and keeps an optional listener. Subclasses may override isSkippable and getRenderer, which
 * return false and null by default.
 */
package com.cytavel.ads.library_ads_base.core

import com.cytavel.ads.library_ads_base.adapter.commons.AdViewBinder
import com.cytavel.ads.library_ads_base.adapter.commons.MediaExtraInfoData
import com.cytavel.ads.library_ads_base.adapter.commons.NativeAdData

abstract class ListenedAd(private val adResultAdapter: NativeAdData) : ViewAd(adResultAdapter) {

    private var listener: AdListener? = null

    open fun setListener(listener: AdListener) {
        this.listener = listener
    }

    /**
     * Writes the adapter's isEnabled flag, which isClickable also reads.
     */
    fun setMuted(mute: Boolean) =
        run { adResultAdapter.isEnabled = mute }

    open fun isSkippable() = false

    /**
     * Each of these properties reads the adapter again on every access instead of caching a value.
     */
    val bidInfo get() = adResultAdapter.adData

    val adName get() = adResultAdapter.title

    val adDescription get() = adResultAdapter.desc

    val materials get() = adResultAdapter.images

    val styleType get() = adResultAdapter.renderType

    val skipSeconds get() = adResultAdapter.mediaType

    val landingUrl get() = adResultAdapter.iconUrl

    val deepLink get() = adResultAdapter.source

    val isClickable get() = adResultAdapter.isEnabled

    val expireTime get() = adResultAdapter.videoDuration

    val requestTime get() = adResultAdapter.playDuration

    open fun getRenderer(): AdViewBinder? = null

    val extraInfo: MediaExtraInfoData? get() = adResultAdapter.mediaExtraInfo

}
