/*
 * Returns WebView's default user-agent string for the given context.
 */
package com.cytavel.networking.util

import android.content.Context
import android.webkit.WebSettings

object UserAgentReader {

    @JvmStatic
    fun getUserAgent(context: Context): String? = WebSettings.getDefaultUserAgent(context)
}
