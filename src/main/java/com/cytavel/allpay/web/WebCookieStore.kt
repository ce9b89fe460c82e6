/*
 * Holds a single process-wide cookie string that WebActivity sets on its WebView before loading.
 */
package com.cytavel.allpay.web

object WebCookieStore {

    private var cookieValue: String? = null

    @JvmStatic
    fun getCookieValue(): String? = cookieValue

    @JvmStatic
    fun setCookieValue(value: String?) {
        cookieValue = value
    }

    @JvmStatic
    fun clearCookieValue() {
    }
}
