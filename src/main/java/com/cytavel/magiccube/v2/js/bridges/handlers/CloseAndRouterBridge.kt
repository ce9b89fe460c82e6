/*
 * Handles `closeAndRouter` when the bridge is attached to an Activity context and has a render
 * config and a first argument. A string argument is sent to the global router, and the page
 * listener is then refreshed.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import android.app.Activity
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams

/**
 * 关闭页面，并跳转native界面 `closeAndRouter`
 */
class CloseAndRouterBridge : BaseBridge(), BridgeBase {
    override fun getBridgeName(): String = "closeAndRouter"

    /**
     *
     * 关闭页面，并跳转native界面
     * @param main 线程
     * @param callParams 业务参数
     * @param args 业务参数
     *
     */
    override fun call(main: BridgeParams, callParams: JsCallParams?, args: JsArgs?) {
        if (!isAttached()) return
        if (context !is Activity) return
        val config = renderConfig() ?: return
        val value = args?.valueAt(0) ?: return

        // A non-string first argument skips routing but still triggers the refresh below.
        if (value is String) {
            CubeManager.starter.router?.onMessage(value)
        }

        config.dataSource?.pageListener?.refresh()
    }

}
