/*
 * Applies one fixed set of WebView settings and returns the same WebView for chaining. The
 * settings cover full-size layout, zoom, JavaScript, DOM storage, app cache, file and geolocation
 * access, and an extended user agent.
 */
package com.cytavel.bundlelibrary.phWeb.media

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout
import com.cytavel.bundlelibrary.util.AppInfo
import com.cytavel.bundlelibrary.web.WebGlobalConfig

class WebViewConfigurator {
    fun configureWebView(context: Context, webView: WebView): WebView{
        // RelativeLayout params that fill both dimensions of the parent.
        webView.layoutParams =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

        //WebView debug模式
        if (WebGlobalConfig.enabled)
            // This switch is process-wide and affects every WebView in the app, not only this one.
            WebView.setWebContentsDebuggingEnabled(true)


        val webSetting = webView.settings
        //设置自适应屏幕，两者合用
        webSetting.loadWithOverviewMode = true
        webSetting.useWideViewPort = true
        //缩放操作
        webSetting.setSupportZoom(true)
        webSetting.builtInZoomControls = true
        // Pinch zoom works through the built-in controls while their on-screen buttons stay
        // hidden.
        webSetting.displayZoomControls = false

        //支持js
        webSetting.javaScriptEnabled = true

        //排版规则
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

        //允许js弹出窗口
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.setNeedInitialFocus(false)
        //取消保存密码
        webSetting.savePassword = false
        // The app's string is appended after the WebView's default agent, so the standard browser
        // identification stays at the front.
        webSetting.userAgentString = webSetting.userAgentString + AppInfo.getUserAgent(context)

        // 使https页面中可以加载部分http资源(如图片、媒体)，不加载http脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //当WebView要加载的url为http与https混合内容时支持(注:SDK>=21)
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        //开启DomStorage缓存
        webSetting.domStorageEnabled = true
        //设置appcache缓存路径
        webSetting.setAppCacheMaxSize(8 * 1024 * 1024L)
        // The cache limit is 8 * 1024 * 1024 = 8,388,608 bytes, stored under the app's cache
        // directory.
        webSetting.setAppCachePath(context.cacheDir.absolutePath)

        //允许访问文件
        webSetting.allowFileAccess = true

        //允许缓存
        webSetting.setAppCacheEnabled(true)
        webSetting.setGeolocationEnabled(true)
        // Returns the argument itself, already configured in place.
        return webView
    }
}
