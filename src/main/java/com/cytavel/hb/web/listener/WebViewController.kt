/*
 * Gives a host the container's listeners, script injection, JS call mode, offline mode, and the
 * underlying WebView with its lifecycle. getLifecycle may return null, so callers check it before
 * observing.
 */
package com.cytavel.hb.web.listener

import android.webkit.WebView
import androidx.lifecycle.Lifecycle

/**
 * What a host may set on the container's WebView.
 */
interface WebViewController {
    fun setOhoWebViewListener(ohoWebViewListener: OhoWebViewListener?)

    fun setOnImageChooserListener(listener: ImageChooserListener)

    fun getOfflineMode(): String?

    fun injectScript(uaString: String)

    fun getHostWebView(): WebView

    fun getLifecycle(): Lifecycle?

    fun setUseNewJsCall(enable: Boolean)
}
