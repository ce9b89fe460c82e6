/*
 * Extends WebViewListener with load, redirect, URL override and error callbacks, so one object
 * receives both chrome and client events of a page. Every method has an empty body or a null
 * result, so an implementer that overrides nothing leaves the web view's own handling unchanged.
 */
package com.cytavel.hb.web.listener

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

/**
 * Page events of an OhoWebView; each has an empty default, so a host overrides only what it needs.
 */
interface OhoWebViewListener : WebViewListener {
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

    fun onPageFinished(view: WebView?, url: String?) {}

    fun onReceivedTitle2(view: WebView?, url: String?) {}

    fun onUrlRedirect(url: String?) {}

    /** true or false decides the navigation; null leaves it to the web view client. */
    fun shouldOverrideUrl(url: String?): Boolean? = null

    fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {}

    fun onReceivedRequestError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {}
}
