package com.cytavel.hb.web.hybridui.core

import android.webkit.ValueCallback

/**
 * 用于管理前端中的一个网页
 *
 */
public interface HybridWebContainer {

    /**
     * Identifies this page among those a HybridContainer manages.
     */
    public fun getPageId(): String

    /**
     * Optional extra page info; null by default.
     */
    public fun getWebInfo(): HashMap<String, String>? = null

    /**
     * 发送消息到参数指定的这个 ViewHandler
     *
     * @param factory 用来后续处理Native的 View
     * @param event 自定义事件
     * @param content 自定义事件内容
     */
    public fun sendEvent(factory: HybridViewFactory, event: String, content: String)

    /**
     * 执行前端代码
     *
     * @param factory用来后续处理JS的结果
     * @param script 可以通过逻辑控制的方式对js对象直接修改
     * @param callback 执行的结果
     */
    public fun evaluateJavascript(factory: HybridViewFactory, script: (String) -> String, callback: ValueCallback<String>? = null)

    /**
     * 释放当前对象
     */
    public fun release()
}
