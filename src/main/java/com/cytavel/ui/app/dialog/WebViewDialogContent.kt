/*
 * Dialog content whose body is a WebView loading a URL from WebViewParams, which WebViewBuilder
 * fills. createView inflates the WebView layout, applies fixed settings and an optional user-agent
 * suffix, starts the load, and wraps the result in a transparent vertical LinearLayout.
 * setupLayout then paints the dialog root with the configured background colour, and build()
 * creates the dialog with the HMUI_WebDialog style.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.cytavel.ui.R

/**
 * 内容区域为 WebView 的对话框
 */
open class WebViewDialogContent : AbstractDialogContent() {


    /**
     * Returns null, meaning no body, when no URL was given.
     */
    override fun createView(context: Context): View? {
        if (webViewParams().url == null) {
            return null;
        }
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.layout_hmui_webview_dialog, null)
        val webView: WebView = contentView.findViewById(R.id.webView)
        webView.tagView("tag_content_web_view")
        // The transparent WebView and wrapper let the root background set in setupLayout show
        // through.
        webView.setBackgroundColor(Color.TRANSPARENT)
        // Setting a WebViewClient keeps page navigation inside this WebView instead of handing
        // links to another app.
        webView.setWebChromeClient(WebChromeClient())
        webView.setWebViewClient(WebViewClient())
        configureWebView(context, webView, webViewParams().userAgentSuffix)
        webView.loadUrl(webViewParams().url.orEmpty())
        val rootLayout = LinearLayout(context)
        rootLayout.orientation = LinearLayout.VERTICAL
        rootLayout.setBackgroundColor(Color.TRANSPARENT)
        rootLayout.addView(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        return rootLayout
    }

    /**
     * Keeps the base class's header and close-view padding, then fills the root with
     * backgroundColor, which is white by default.
     */
    override fun setupLayout(context: Context, rootView: RelativeLayout, headerView: View?, contentView: View?, footerView: View?, closeView: View?) {
        super.setupLayout(context, rootView, headerView, contentView, footerView, closeView)
        rootView.setBackgroundColor(webViewParams().backgroundColor)
    }

    private fun configureWebView(context: Context, webView: WebView, userAgentSuffix: String?) {
        val ws = webView.settings
        // 设置WebView属性，能够执行Javascript脚本
        ws.javaScriptEnabled = true
        // 允许JS自动打开窗口
        ws.javaScriptCanOpenWindowsAutomatically = true
        // 设置webview推荐使用的窗口
        ws.useWideViewPort = true
        // 设置webview加载的页面的模式
        ws.loadWithOverviewMode = true
        ws.setNeedInitialFocus(false)

        // 设置支持缩放
        ws.setSupportZoom(true)
        ws.builtInZoomControls = true
        ws.displayZoomControls = false
        ws.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

        // 不使用缓存，关闭保存密码
        ws.cacheMode = WebSettings.LOAD_NO_CACHE
        ws.savePassword = false

        ws.domStorageEnabled = true

        // 8 * 1024 * 1024 is 8,388,608 bytes.
        ws.setAppCacheMaxSize((8 * 1024 * 1024).toLong())
        ws.allowFileAccess = true
        ws.setAppCacheEnabled(true)
        ws.setGeolocationEnabled(true)
        // The app cache path is set only when the context's cache directory is available.
        val appCachePath = context.cacheDir?.absolutePath
        if (appCachePath != null) {
            ws.setAppCachePath(appCachePath)
        }
        // 以兼容模式允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // 在 userAgent 后追加后缀
        val agent = ws.userAgentString + userAgentSuffix.orEmpty()
        // A null suffix appends nothing, so the default user agent stays unchanged.
        ws.userAgentString = agent
    }

    /**
     * Throws ClassCastException if params is not WebViewParams.
     */
    private fun webViewParams(): WebViewParams {
        return params as WebViewParams
    }

    class WebViewParams : AlertParams() {
        var userAgentSuffix: String? = null
        var url: String? = null
        var backgroundColor = Color.WHITE
    }

    /**
     * Like EditTextBuilder, its init replaces the base vertical button orientation with
     * horizontal.
     */
    class WebViewBuilder(context: Context) : BaseBuilder(context) {
        init {
            withOrientation(LinearLayout.HORIZONTAL)
        }

        override fun createParams(): AlertParams {
            return WebViewParams()
        }

        private fun webViewParams(): WebViewParams {
            return params as WebViewParams
        }

        fun withUserAgentSuffix(userAgentSuffix: String?): WebViewBuilder {
            webViewParams().userAgentSuffix = userAgentSuffix
            return this
        }

        fun withBackgroundColor(color: Int): WebViewBuilder {
            webViewParams().backgroundColor = color
            return this
        }

        fun withUrl(url: String): WebViewBuilder {
            webViewParams().url = url
            return this
        }


        override fun build(): ContentProviderDialog {
            val content = WebViewDialogContent()
            content.params = params
            return ContentProviderDialog(context, R.style.HMUI_WebDialog, content)
        }


    }


}
