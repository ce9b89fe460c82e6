/*
 * Handles `dismiss`: when the bridge is attached to an Activity context and has a render config,
 * it asks the page listener to refresh. No other action is taken here, and no reply is sent.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import android.app.Activity
import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams

/**
 *
 * 关闭页面 `dismiss`
 */
class DismissBridge : BaseBridge(), BridgeBase {

    override fun getBridgeName(): String = "dismiss"

    /**
     *
     * 关闭页面
     * @param main 线程
     * @param callParams 业务参数
     * @param args 业务参数
     *
     */
    override fun call(main: BridgeParams, callParams: JsCallParams?, args: JsArgs?) {
        if (!isAttached()) return
        if (context !is Activity) return

        val config = renderConfig() ?: return
        config.dataSource?.pageListener?.refresh()
    }
}
