/*
 * Supplies the view client and a chrome client bound to a progress view, and prepares the WebView
 * to use.
 */
package com.cytavel.bundlelibrary.phWeb.callback

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

interface WebClientFactory {
    fun createWebViewClient(): WebViewClient
    fun createChromeClient(progress: View): WebChromeClient
    fun prepareWebView(webView: WebView): WebView
}
