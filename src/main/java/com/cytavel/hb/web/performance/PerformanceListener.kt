/*
 * Callback that receives a WebView and URL when a page finishes loading.
 */
package com.cytavel.hb.web.performance

import android.webkit.WebView

/**
 * 性能监听
 */
interface PerformanceListener {
    fun onPageLoaded(view: WebView, url: String)
}
