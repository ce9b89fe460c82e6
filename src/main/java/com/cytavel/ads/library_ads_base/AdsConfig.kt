/*
 * Holds the ad module's global settings, built through AdsConfigBuilder. Each with* call sets one
 * value, and build(application) copies the builder's values into a new AdsConfig. register() must
 * then be called to publish that config to AdsHolder, which the rest of the module reads from.
 */
package com.cytavel.ads.library_ads_base

import android.app.Application
import com.cytavel.ads.library_ads_base.common.AdsHolder
import com.cytavel.ads.library_ads_base.spi.AdEventReporter

class AdsConfig private constructor(builder: AdsConfigBuilder) {
    //广告功能开关
    var enabled: Boolean = false
    //广告Tag
    var tag: String
    var application: Application
    var helper: AdEventReporter?
    fun register(){
        // Replaces any config registered before, so the last call wins.
        AdsHolder.config = this
    }
    class AdsConfigBuilder {
        fun withEnabled(enabled: Boolean): AdsConfigBuilder {
            this.enabled = enabled
            return this
        }

        fun withTag(tag: String): AdsConfigBuilder {
            this.tag = tag
            return this
        }
        fun withHelper(helper: AdEventReporter): AdsConfigBuilder {
            this.helper = helper
            return this
        }

        /**
         * The application is taken here because the lateinit field would throw in init if it had
         * never been set.
         */
        fun build(application: Application): AdsConfig {
            this.application = application
            return AdsConfig(this)
        }

        lateinit var application: Application
        var enabled: Boolean = false
        /**
         * AdsHolder also reads this default tag when no config is registered.
         */
        var tag: String = "HBAndroidMobileAds"
        var helper: AdEventReporter? = null
    }

    init {
        this.enabled = builder.enabled
        this.tag = builder.tag
        this.application = builder.application
        this.helper = builder.helper
    }

}
