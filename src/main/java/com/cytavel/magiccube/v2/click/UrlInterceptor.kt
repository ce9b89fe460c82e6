/*
 * Asks whether navigation to a URL should be overridden; UrlInterceptorAdapter always answers
 * false.
 */
package com.cytavel.magiccube.v2.click

interface UrlInterceptor {
    /**
     * 是否需要URL跳转
     */
    fun shouldOverrideUrl(url: String): Boolean

    open class UrlInterceptorAdapter : UrlInterceptor {
        override fun shouldOverrideUrl(url: String): Boolean = false
    }
}
