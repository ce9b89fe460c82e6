/*
 * Global access point for the registered AdsConfig. Each getter reads through config on every
 * access, so it always reflects the latest register() call. When nothing is registered, it falls
 * back to the builder's defaults.
 */
package com.cytavel.ads.library_ads_base.common

import android.app.Application
import com.cytavel.ads.library_ads_base.AdsConfig
import com.cytavel.ads.library_ads_base.spi.AdEventReporter
import com.cytavel.ads.library_ads_base.spi.AdSupportChecker

object AdsHolder {

    var config: AdsConfig? = null
    /**
     * Set separately, not through AdsConfig, so it is independent of the config helper.
     */
    var helper: AdSupportChecker? = null
    val application: Application?
        get() = config?.application
    val isEnabled: Boolean
        get() = config?.enabled ?: AdsConfig.AdsConfigBuilder().enabled
    val tag: String
        get() = config?.tag ?: AdsConfig.AdsConfigBuilder().tag
    val configHelper: AdEventReporter?
        get() = config?.helper

}
