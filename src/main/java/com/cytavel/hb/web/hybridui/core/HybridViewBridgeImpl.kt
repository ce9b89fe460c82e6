/*
 * Routes front-end view commands from a WebView to the WebNativeHybridLayout hosting it, passing
 * the raw model string to the layout's methods. Each call finds the layout through
 * withNativeLayout and does nothing when the WebView is not hosted that way. Exceptions in
 * removal, loading and refresh are caught and printed rather than thrown.
 */
package com.cytavel.hb.web.hybridui.core

import android.webkit.WebView
import android.widget.FrameLayout
import org.json.JSONObject

internal object HybridViewBridgeImpl : HybridViewBridge {
    override fun createView(webView: WebView, model: String) {
        withNativeLayout(webView) {
            it.createNativeView(model)
        }
    }

    override fun destroyView(webView: WebView, model: String) {
        withNativeLayout(webView) {
            it.refreshNativeViewPosition(model)
        }
    }

    override fun removeView(webView: WebView, model: String) {
        try {
            // A model without a string viewId throws here, so nothing is released and only the
            // trace is printed.
            val json = JSONObject(model)
            val viewId = json.getString("viewId")
            withNativeLayout(webView) {
                it.releaseNativeView(viewId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun loadView(webView: WebView, model: String, success: (String) -> Unit, fail: (String, String) -> Unit) {
        try {
            withNativeLayout(webView) {
                it.updateNativeView(model, object : HybridViewFactory.ResultCallback {
                    override fun onResult(result: NativeViewUpdateResult?) {
                        // A null result calls neither success nor fail; null data or msg become
                        // empty strings.
                        if (result == null) return
                        if (result.success) {
                            success(result.data ?: "")
                        } else {
                            fail(result.data ?: "", result.msg ?: "")
                        }
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun refreshView(webView: WebView, model: String) {
        try {
            withNativeLayout(webView) {
                it.dispatchTouch(model)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Expects the WebView inside a FrameLayout whose parent is the WebNativeHybridLayout; any
     * other nesting skips block.
     */
    private fun withNativeLayout(view: WebView, block: (WebNativeHybridLayout) -> Unit) {
        val parentView = view.parent as? FrameLayout
        val finalParent = parentView?.parent as? WebNativeHybridLayout
        finalParent?.let {
            block(finalParent)
        }
    }
}
