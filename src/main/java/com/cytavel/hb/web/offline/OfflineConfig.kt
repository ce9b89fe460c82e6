/*
 * Holds the offline switch, a URL filter and optional extra loaders. Because the constructor is
 * private, a config is built only through the nested Builder. The Builder starts from the
 * constructor's defaults, and build copies its current values into a new instance.
 */
package com.cytavel.hb.web.offline

import android.net.Uri

import com.cytavel.hb.web.ExtraWebSourceLoader

/**
 * 离线包配置
 */
class OfflineConfig private constructor(
    /**
     * 是否开启离线包
     */
    val enabled: Boolean = true,

    /**
     * 离线包URL过滤
     *
     */
    val urlFilter: UrlFilter? = object : UrlFilter {
    },

    /**
     * 额外离线包加载器
     */
    val loaders: List<ExtraWebSourceLoader>? = null
) {

    // Every method has a default body, so an empty object implementation reports allowAll as true
    // and matches one fixed URL string and two hosts.
    interface UrlFilter {

        /**
         * 是否支持所有URL
         */
        fun allowAll(): Boolean {
            return true
        }

        /**
         * 默认过滤匹配的URL
         */
        fun matchesUrl(url: String?): Boolean {
            // This compares the whole string for equality, so the same value with a scheme or path
            // added does not match.
            return "resource.appfiles.example" == url
        }

        /**
         * 匹配URL的Host
         */
        fun matchesHost(uri: Uri): Boolean {
            return uri.host == "m.rideapp.example" || uri.host == "m.ridemirror.example"
        }
    }

    class Builder {

        private var enabled: Boolean = true

        private var urlFilter: UrlFilter? = object : UrlFilter {
        }

        private var loaders: List<ExtraWebSourceLoader>? = null

        /**
         * 设置是否开启离线包
         */
        fun setEnabled(enabled: Boolean): Builder {
            this.enabled = enabled
            return this
        }

        /**
         * 设置URL过滤器
         */
        fun setUrlFilter(urlFilter: UrlFilter?): Builder {
            // Passing null leaves the built config with no filter at all.
            this.urlFilter = urlFilter
            return this
        }

        /**
         * 设置额外的离线包加载器
         */
        fun setLoaders(loaders: List<ExtraWebSourceLoader>?): Builder {
            this.loaders = loaders
            return this
        }

        fun build(): OfflineConfig {
            return OfflineConfig(
                enabled,
                urlFilter,
                loaders
            )
        }
    }
}
