/*
 * Picks taxi and hitch H5 addresses by environment tag through companion functions. Their choice
 * depends on the tag recorded by the most recently constructed instance.
 */
package com.cytavel.gateway.enviroment.h5

import com.cytavel.gateway.core.env.BaseH5Environment

class TaxiH5Env constructor(envTag: String) :
    BaseH5Environment("com.cytavel.taxi", envTag) {

    companion object {
        // 最近一次创建实例时的环境标识，供下面的静态地址选择使用
        var envTag: String = ""
        /**
         * Tags must match exactly, so empty, unknown or differently cased tags such as "prod" or
         * "DEV" fall through to the base address.
         */
        fun getBaseUrl(): String {
            return when (envTag) {
                "dev" -> H5Urls.taxiDevUrl
                "fat" -> H5Urls.taxiFatUrl
                "uat" -> H5Urls.taxiUatUrl
                "pre" -> H5Urls.taxiPreUrl
                else -> H5Urls.taxiBaseUrl
            }
        }

        fun getHitchUrl(): String {
            return when (envTag) {
                "dev" -> H5Urls.hitchDevUrl
                "fat" -> H5Urls.hitchFatUrl
                "uat" -> H5Urls.hitchUatUrl
                "pre" -> H5Urls.hitchPreUrl
                else -> H5Urls.hitchUrl
            }
        }

        fun getEbikeArticleUrl() = H5Urls.ebikeArticleUrl
    }

    /**
     * This overwrites the shared tag, so creating a second instance with another tag changes what
     * the static getters return.
     */
    init {
        Companion.envTag = envTag
    }

    override fun getH5Url() = H5Urls.ebikeH5Url
}
