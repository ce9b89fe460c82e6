/*
 * Both methods have empty defaults, so implementers, OhoWebViewListener included, override only
 * the events they use.
 */
package com.cytavel.hb.web.listener

import android.webkit.WebView

/**
 * Page events that the container's chrome client hands on.
 */
interface WebViewListener {
    fun onReceivedTitle(view: WebView?, title: String?) {}

    fun onProgressChanged(view: WebView?, newProgress: Int) {}
}
