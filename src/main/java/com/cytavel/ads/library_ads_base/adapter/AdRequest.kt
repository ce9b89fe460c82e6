/*
 * Bundles a list of AdItems with an optional timeout and the width, height and density to use,
 * built through AdRequestBuilder. Unlike AdItem, its fields stay public vars after build, so they
 * can still be changed later. Every field may be null, and getFirstAd and getTimeoutMillis turn
 * those nulls into usable answers.
 */
package com.cytavel.ads.library_ads_base.adapter

class AdRequest {
    var ads: List<AdItem>? = null
    var timeout: Long? = null
    var width: Int? = null
    var height: Int? = null
    var density: Float? = null

    private constructor(builder: AdRequestBuilder) {
        this.ads = builder.ads
        this.timeout = builder.timeout
        this.width = builder.width
        this.height = builder.height
        this.density = builder.density
    }

    class AdRequestBuilder {
        var ads: List<AdItem>? = null
            private set
        var timeout: Long? = null
            private set
        var width: Int? = null
            private set
        var height: Int? = null
            private set
        var density: Float? = null
            private set

        fun withAds(ads: List<AdItem>?): AdRequestBuilder {
            this.ads = ads
            return this
        }

        fun withTimeout(timeout: Long?): AdRequestBuilder {
            this.timeout = timeout
            return this
        }

        fun withWidth(width: Int?): AdRequestBuilder {
            this.width = width
            return this
        }

        fun withHeight(height: Int?): AdRequestBuilder {
            this.height = height
            return this
        }

        fun withDensity(density: Float?): AdRequestBuilder {
            this.density = density
            return this
        }

        /**
         * Calling build with nothing set gives a request whose fields are all null.
         */
        fun build(): AdRequest {
            return AdRequest(this)
        }
    }

    fun getAdItems(): List<AdItem>? {
        return ads
    }

    fun getFirstAd(): AdItem? {
        // A null or empty list gives null here.
        return ads?.firstOrNull()
    }

    /**
     * Only null falls back: withTimeout(null) gives 1000 ms, while withTimeout(0) gives 0.
     */
    fun getTimeoutMillis(): Long {
        return timeout ?: DEFAULT_TIMEOUT_MS
    }

    companion object {

        /**
         * These share the numbers 1 and 2 with AdItem's type constants but carry different names,
         * so compare each value against the set it belongs to.
         */
        const val TYPE_NATIVE = 1
        const val TYPE_FULLSCREEN = 2
        private const val DEFAULT_TIMEOUT_MS = 1000L
    }

}
