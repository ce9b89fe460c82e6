/*
 * A fun interface, so a lambda can supply the WebView for a given Context.
 */
package com.cytavel.hb.web

import android.content.Context
import android.webkit.WebView

/**
 * Creates the WebView that the container hands out.
 */
fun interface WebViewFactory {
    fun create(context: Context): WebView
}
