package com.cytavel.hb.web

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * WebView 资源拦截接口
 */

interface ResourceInterceptor {

    /**
     * 拦截 WebView 的资源请求
     */
    fun interceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse?
}
