/*
 * Builds a new OhoWebView on the given context each time create is called.
 */
package com.cytavel.hb.web.util

import android.content.Context
import android.webkit.WebView
import com.cytavel.hb.web.WebViewFactory
import com.cytavel.hb.web.view.OhoWebView

class OhoWebViewFactory : WebViewFactory {
    override fun create(context: Context): WebView {
        return OhoWebView(context)
    }
}
