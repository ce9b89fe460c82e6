/*
 * Extends LazyBridge with a synchronous execute path that returns the handler's result to the
 * calling script. It creates an ExtendedBridgeHandler from the class on first execute, then builds
 * the same WeakBridgeProto as LazyBridge before calling handleWithResult.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams

class LazyCardBridge(
    private val key: String,
    clz: Class<out ExtendedBridgeHandler>
) : LazyBridge(key, clz), AsyncBridge {

    private val lazyBridge: ExtendedBridgeHandler by lazy { clz.newInstance() }
    private fun getCardBridge(): ExtendedBridgeHandler = this.lazyBridge
    override fun getBridgeName(): String = this.key

    override fun execute(main: BridgeParams, target: JsCallParams?, args: JsArgs?): Any? {
        // The attachment, style controller and render config checks apply only when the handler
        // reports isEnabled, while a JS context is required in every case.
        if(this.getCardBridge().isEnabled()) {
            if (!this.isAttached()) return null
            if (styleController() == null) return null
            if (this.renderConfig() == null) return null
        }
        // Each rejected call returns null to the script.
        if (this.jsContext() == null) return null
        if (args != null && args.isInvalid()) return null
        val jsObject = args?.getObject(0)
        return this.getCardBridge().handleWithResult(
            WeakBridgeProto(
                getBridgeName(),
                jsObject?.asJsonObject(),
                jsObject,
                this,
                args?.toJsonArray(),
                args
            )
        )
    }
}
