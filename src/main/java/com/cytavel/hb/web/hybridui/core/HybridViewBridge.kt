package com.cytavel.hb.web.hybridui.core

import android.webkit.WebView

/**
 *桥接回调给前端
 */
public interface HybridViewBridge {
    /**
     * 创建一个 View
     *
     * @param webView 渲染这个 View 的 WebView
     * @param model   创建参数
     */
    public fun createView(webView: WebView, model: String)

    /**
     * 载入 View，此方法由前端发起
     *
     * @param webView 渲染这个 View 的 WebView
     * @param model   创建参数
     * @param success 成功的回调
     * @param fail    失败的回调
     * 参数分别是 (viewId: String, msg: String)
     */
    public fun loadView(webView: WebView, model: String, success: (String) -> Unit, fail: (String, String) -> Unit)

    /**
     * 销毁一个 View
     *
     * @param webView 渲染这个 View 的 WebView
     * @param model   创建参数
     */
    public fun destroyView(webView: WebView, model: String)

    /**
     * 移除一个 View
     *
     * @param webView 渲染这个 View 的 WebView
     * @param model   创建参数
     */
    public fun removeView(webView: WebView, model: String)

    /**
     * 刷新一个 View
     *
     * @param webView 渲染这个 View 的 WebView
     * @param model   创建参数
     */
    public fun refreshView(webView: WebView, model: String)
}
