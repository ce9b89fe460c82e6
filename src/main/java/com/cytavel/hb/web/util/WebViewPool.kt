/*
 * A concurrent first-in, first-out queue of WebViews; take returns null when the queue is empty,
 * and size walks the whole queue.
 */
package com.cytavel.hb.web.util

import android.webkit.WebView
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Pre-warmed WebViews waiting to be handed out, oldest first.
 */
object WebViewPool {
    private val pool = ConcurrentLinkedQueue<WebView>()

    fun add(webView: WebView) {
        pool.add(webView)
    }

    fun take(): WebView? = pool.poll()

    fun isEmpty(): Boolean = pool.isEmpty()

    fun size(): Int = pool.size
}
