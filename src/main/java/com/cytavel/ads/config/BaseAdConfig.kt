/*
 * Shared state for ad configuration: an enable flag, a cached HTTP client, a token holder, a
 * personalization flag and config, and an event handler. Subclasses supply the Retrofit instance
 * and the provider methods. adTrackingListener reads through to getTrackingListener, so it
 * reflects whatever the subclass stores.
 */
package com.cytavel.ads.config

import com.cytavel.ads.base.http.RetrofitConfig
import okhttp3.OkHttpClient

abstract class BaseAdConfig : RetrofitConfig, AdConfigProvider {

    /**
     * Defaults to false, so isReleaseMode and isLogDisabled both start out false.
     */
    var enabled = false

    var httpClient: OkHttpClient? = null

    var adsInfo: AdsInfo? = null

    /**
     * This flag is kept apart from adPersonalConfig; nothing here derives one from the other.
     */
    var adPersonalized = true

    fun setAdsInfoChecked(adsInfo: AdsInfo) {
        this.adsInfo = adsInfo
    }

    private var adPersonalConfig: AdPersonalConfig? = null

    /**
     * Unlike setAdPersonalConfig, this accepts null, so it can clear the config;
     * setEventHandlerUnchecked does the same for the handler.
     */
    fun setAdPersonalConfigUnchecked(adPersonalConfig: AdPersonalConfig?) {
        this.adPersonalConfig = adPersonalConfig
    }

    fun setAdPersonalConfig(adPersonalConfig: AdPersonalConfig) {
        this.adPersonalConfig = adPersonalConfig
    }

    fun getAdPersonalConfig(): AdPersonalConfig? = adPersonalConfig

    private var eventHandler: AdEventHandler? = null

    fun setEventHandlerUnchecked(eventHandler: AdEventHandler?) {
        this.eventHandler = eventHandler
    }

    fun setEventHandler(handler: AdEventHandler) {
        this.eventHandler = handler
    }

    fun getEventHandler(): AdEventHandler? = eventHandler

    val adTrackingListener: AdTrackingListener?
        get() = getTrackingListener()

    /** Release mode is the enabled config; a debug build logs. */
    fun isReleaseMode() = enabled

    /**
     * Reads the same flag as isReleaseMode, so enabling the config both marks release mode and
     * reports logging as disabled.
     */
    fun isLogDisabled() = enabled
}
