/*
 * Only http and https URLs that have a host are warmed; any other URL returns without doing any
 * work.
 */
package com.cytavel.hb.web.util

import android.content.Context
import android.net.Uri
import com.cytavel.hb.web.WebRuntime
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Warms the connection to a page's host (DNS, TCP, TLS) off the main thread before the page loads.
 */
object WebViewPreconnect {
    private val client by lazy { OkHttpClient() }

    fun preconnect(context: Context, url: String) {
        val uri = Uri.parse(url)
        val scheme = uri.scheme ?: return
        val host = uri.host ?: return
        if (scheme != "http" && scheme != "https") return
        WebRuntime.execute {
            try {
                // A HEAD request to the host root opens a connection in the shared client's pool;
                // closing the response releases it for reuse, and any failure is ignored.
                client.newCall(Request.Builder().url("$scheme://$host/").head().build()).execute().close()
            } catch (e: Exception) {
                // Only a warm-up: the page loads either way.
            }
        }
    }
}
