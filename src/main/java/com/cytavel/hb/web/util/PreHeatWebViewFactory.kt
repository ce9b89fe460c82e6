/*
 * Keeps one WebView pre-built in WebViewPool and hands it out before falling back to a delegate
 * factory. When pre-heating is enabled, an idle handler on the main looper refills the pool with
 * one view whenever the queue goes idle and the pool is empty. create takes a pooled view, points
 * its MutableContextWrapper at the caller's context and flags an OhoWebView as pre-heated. If the
 * pool is empty it builds a fresh view instead.
 */
package com.cytavel.hb.web.util

import android.app.Application
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Handler
import android.os.Looper
import android.os.MessageQueue
import android.webkit.WebView
import com.cytavel.hb.web.WebViewFactory
import com.cytavel.hb.web.log.FileLogger
import com.cytavel.hb.web.view.OhoWebView

class PreHeatWebViewFactory(
    private val application: Application,
    private val wvFactory: WebViewFactory,
    enablePreHeat: Boolean
) : MessageQueue.IdleHandler, WebViewFactory {

    val TAG = "PreHeatWebViewFactory"

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    init {
        if (enablePreHeat) {
            // Posting to the main handler makes Looper.myQueue() return the main thread's queue,
            // whichever thread runs the constructor.
            mainHandler.post { Looper.myQueue().addIdleHandler(this) }
        }
    }

    override fun queueIdle(): Boolean {
        if (WebViewPool.isEmpty()) {
            // An application-based MutableContextWrapper lets create swap in the real page context
            // later without rebuilding the view.
            val webView = wvFactory.create(MutableContextWrapper(application))
            WebViewPool.add(webView)
            FileLogger.info(TAG, "create: 预热好容器 ${WebViewPool.size()}")
        }
        // Returning true keeps the handler registered, so the pool is checked again on every later
        // idle pass.
        return true
    }

    override fun create(context: Context): WebView {
        // 从 WebView 池中获取一个已预热的容器
        if (WebViewPool.isEmpty()) {
            FileLogger.error(TAG, "create: 没有预热容器，创建新容器")
            return wvFactory.create(MutableContextWrapper(context))
        }

        // A null from take() also falls back to a newly built view.
        val webView = WebViewPool.take() ?: return wvFactory.create(
            MutableContextWrapper(context)
        )
        
        (webView.context as? MutableContextWrapper)?.apply {
            setBaseContext(context)
        }
        // 使用预热的容器打开页面
        (webView as? OhoWebView)?.preHeat = true
        FileLogger.error(TAG, "create: 使用预热的容器")
        return webView
    }

    fun isPreHeatDisabled(): Boolean {
        return !WebViewPool.isEmpty()
    }


}
