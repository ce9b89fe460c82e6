/*
 * A small builder: from(context), then url and addFlags in any order, then start hands the URL and
 * the collected flags to Router.uriRequest.
 */
package com.cytavel.bundlelibrary.util

import android.content.Context
import com.cytavel.router.Router

/** Opens a URL (scheme link or web address) through the app router, with optional intent flags. */
class UrlRouter private constructor(private val context: Context) {
    private var url: String? = null
    private var flags = 0

    fun url(url: String): UrlRouter = apply { this.url = url }

    /**
     * Flags are ORed in, so repeated calls add up rather than replace each other.
     */
    fun addFlags(flags: Int): UrlRouter = apply { this.flags = this.flags or flags }

    fun start() {
        // A null, empty or blank URL makes start return without routing.
        val target = url?.takeIf { it.isNotBlank() } ?: return
        Router.uriRequest(context, target).setIntentFlags(flags).start()
    }

    companion object {
        @JvmStatic
        fun from(context: Context): UrlRouter = UrlRouter(context)
    }
}
