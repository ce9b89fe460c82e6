/*
 * A single key/value pair built through a fluent builder whose setters return the builder for
 * chaining.
 */
package com.cytavel.ads.library_ads_base.adapter.loader

/**
 * Copies the builder's current key and value; changing the builder afterwards leaves built
 * instances unchanged.
 */
class AdParams private constructor(builder: AdParamsBuilder) {
    var key: String? = builder.key
    var value: Any? = builder.value

    class AdParamsBuilder {
        var key: String? = null
            private set
        var value: Any? = null
            private set

        fun withKey(key: String?): AdParamsBuilder {
            this.key = key
            return this
        }

        fun withValue(value: Any?): AdParamsBuilder {
            this.value = value
            return this
        }

        fun build(): AdParams {
            return AdParams(this)
        }
    }
}
