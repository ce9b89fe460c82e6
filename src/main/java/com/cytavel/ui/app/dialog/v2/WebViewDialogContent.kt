/*
 * Shows a web page inside a dialog. WebViewBuilder gathers the URL, user-agent suffix and
 * background colour into a WebViewConfig, and createDialog attaches it to a new
 * WebViewDialogContent and builds the dialog with the HMUI_WebDialog style. When the view is
 * created, the WebView inside an inflated layout is configured and starts loading the URL, and the
 * layout is wrapped in a transparent vertical LinearLayout. setupLayout then paints the dialog
 * root with the configured colour.
 */
package com.cytavel.ui.app.dialog.v2

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.cytavel.ui.R
import com.cytavel.ui.app.dialog.ContentProviderDialog

open class WebViewDialogContent : BaseDialogContent() {
    private val config: WebViewConfig
        get() = alertParams as WebViewConfig

    override fun createView(context: Context): View? {
        // Without a URL, no content view is produced and null is returned.
        if (config.url == null) {
            return null
        }
        //webView
        val webView = LayoutInflater.from(context).inflate(
            R.layout.layout_hmui_webview_dialog, null
        ).apply {
            // The outer webView value is the inflated layout root; this inner one is the WebView
            // found in it by id.
            val webView = findViewById<WebView>(R.id.webView)
            bindTag(webView, "tag_content_web_view")
            with(webView) {
                // The transparent WebView and wrapper backgrounds let the dialog root's colour
                // show wherever the page draws nothing.
                setBackgroundColor(Color.TRANSPARENT)
                // Setting a default WebViewClient keeps link navigation inside this WebView
                // instead of handing it to another app.
                webChromeClient = WebChromeClient()
                webViewClient = WebViewClient()

                // Settings, including the user-agent suffix, are applied before loadUrl so the
                // first request already uses them.
                configureWebView(context, this, config.userAgentSuffix)
                loadUrl(config.url ?: "")
            }
        }

        val root = LinearLayout(context)
        with(root) {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.TRANSPARENT)
            addView(
                webView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return root
    }

    override fun setupLayout(
        context: Context, rootView: RelativeLayout, titleView: View?, topLineView: View?,
        footerView: View?, contentView: View?
    ) {
        // Runs the base layout first and then sets the root background, so this colour is the last
        // one applied here.
        super.setupLayout(context, rootView, titleView, topLineView, footerView, contentView)
        rootView.setBackgroundColor(config.backgroundColor)
    }

    private fun configureWebView(context: Context, webView: WebView, userAgentSuffix: String?) {

        webView.settings.apply {
            //scale
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(true)
            builtInZoomControls = true
            // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
            displayZoomControls = false

            javaScriptEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            javaScriptCanOpenWindowsAutomatically = true
            setNeedInitialFocus(false)
            // Loads from the network without using the HTTP cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            savePassword = false
            domStorageEnabled = true
            // 8 * 1024 * 1024 bytes is 8 MiB for the application cache.
            setAppCacheMaxSize(8 * 1024 * 1024L)
            allowFileAccess = true
            setAppCacheEnabled(true)
            setGeolocationEnabled(true)
            val cacheDir = context.cacheDir
            cacheDir?.run {
                setAppCachePath(cacheDir.absolutePath)
            }
            // mixedContentMode only exists from API 21, hence the version check. Compatibility
            // mode lets some http subresources, such as images, load on https pages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            // The suffix is appended with no separator: a default agent "X" with suffix " App/1"
            // becomes "X App/1". A null suffix leaves the agent unchanged.
            userAgentString += userAgentSuffix ?: ""
        }
    }

    class WebViewConfig : AlertParams() {
        var userAgentSuffix: String? = null
        var url: String? = null
        /**
         * Defaults to white; setupLayout applies it to the dialog root.
         */
        var backgroundColor: Int = Color.WHITE
    }

    class WebViewBuilder(context: Context) : Builder(context) {
        init {
            setOrientation(0)
        }

        override fun createParams(): AlertParams {
            return WebViewConfig()
        }

        fun userAgentSuffix(suffix: String?): WebViewBuilder {
            (params as WebViewConfig).userAgentSuffix = suffix
            return this
        }

        fun backgroundColor(backgroundColor: Int): WebViewBuilder {
            (params as WebViewConfig).backgroundColor = backgroundColor
            return this
        }

        fun url(url: String): WebViewBuilder {
            (params as WebViewConfig).url = url
            return this
        }

        /**
         * Unlike the edit-text builder, passes an explicit dialog style along with the content.
         */
        override fun createDialog(): ContentProviderDialog {
            val content = WebViewDialogContent()
            content.alertParams = params
            return ContentProviderDialog(
                context,
                R.style.HMUI_WebDialog,
                content
            )
        }
    }
}
