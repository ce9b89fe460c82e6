package com.cytavel.ads.library_ads_base.core

import com.cytavel.ads.library_ads_base.adapter.commons.AdViewBinder
import com.cytavel.ads.library_ads_base.adapter.commons.MediaExtraInfoData
import com.cytavel.ads.library_ads_base.adapter.commons.NativeAdData

abstract class ListenedAd(private val adResultAdapter: NativeAdData) : ViewAd(adResultAdapter) {

    private var listener: AdListener? = null

    open fun setListener(listener: AdListener) {
        this.listener = listener
    }

    fun setMuted(mute: Boolean) =
        run { adResultAdapter.isEnabled = mute }

    open fun isSkippable() = false

    fun getBidInfo() = adResultAdapter.adData

    fun getAdName() = adResultAdapter.title

    fun getAdDescription() = adResultAdapter.desc

    fun getMaterials() = adResultAdapter.images

    fun getStyleType() = adResultAdapter.renderType

    fun getSkipSeconds() = adResultAdapter.mediaType

    fun getLandingUrl() = adResultAdapter.iconUrl

    fun getDeepLink() = adResultAdapter.source

    fun isClickable() = adResultAdapter.isEnabled

    fun getExpireTime() = adResultAdapter.videoDuration

    fun getRequestTime() = adResultAdapter.playDuration

    open fun getRenderer(): AdViewBinder? = null

    fun getExtraInfo(): MediaExtraInfoData? = adResultAdapter.mediaExtraInfo

}
