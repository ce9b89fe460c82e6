/*
 * Dismisses the render config's loadingView overlay through the style controller's sessionState. A
 * missing config, loadingView or controller ends the call silently.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams

/**
 * 隐藏加载浮层。
 */
class HideLoadingBridge : BaseBridge(), BridgeBase {

    override fun call(
        host: BridgeParams,
        request: JsCallParams?,
        args: JsArgs?
    ) {
        val cube = renderConfig() ?: return
        val loadingHandler = cube.loadingView ?: return
        styleController()?.sessionState?.execute {
            // Checked when the block runs, so a bridge that is no longer attached leaves the
            // overlay alone.
            if (!isAttached()) return@execute
            loadingHandler.dismissLoading()
        }
    }

    override fun getBridgeName(): String = "hideLoading"
}
