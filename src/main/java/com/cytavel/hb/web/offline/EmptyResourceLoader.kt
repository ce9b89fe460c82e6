/*
 * Provides one shared ResourceInterceptor that answers every request with null and serves no
 * offline content.
 */
package com.cytavel.hb.web.offline

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.cytavel.hb.web.ResourceInterceptor

/**
 * 空加载器
 */
internal object EmptyResourceLoader : ResourceInterceptor {

    override fun interceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        return null
    }
}
