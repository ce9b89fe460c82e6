/*
 * Adapts a BridgeHandler class to the BridgeBase interface, creating the handler the first time it
 * is needed. Each call becomes a WeakBridgeProto that carries the first argument both as JSON and
 * as the JS object, plus all arguments as a JSON array, and is passed to the handler's handle.
 * When the bridge is released, the handler's onDestroy is called.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams

open class LazyBridge(private val key: String, clz: Class<out BridgeHandler>) : BaseBridge(), BridgeBase {

    /**
     * The handler class needs an accessible no-argument constructor. newInstance runs once and the
     * instance is kept.
     */
    private val lazyBridge: BridgeHandler by lazy {
        clz.newInstance()
    }

    private fun getCardBridge(): BridgeHandler = this.lazyBridge

    override fun getBridgeName(): String = this.key

    /**
     * Calls are dropped silently unless the bridge is attached and has a style controller, a
     * render config and a JS context.
     */
    override fun call(main: BridgeParams, target: JsCallParams?, args: JsArgs?) {
        if (!this.isAttached()) return
        if (styleController() == null) return
        if (this.renderConfig() == null) return
        if (this.jsContext() == null) return

        // Null args are still passed through and give the handler null params; only args that are
        // present but invalid stop the call.
        if (args != null && args.isInvalid()) return
        val jsObject = args?.getObject(0)
        this.getCardBridge().handle(WeakBridgeProto(getBridgeName(), jsObject?.asJsonObject(), jsObject, this, args?.toJsonArray(), args))
    }

    /**
     * getCardBridge triggers the lazy creation if the handler was never built before release.
     */
    override fun onRelease() {
        super.onRelease()
        getCardBridge().onDestroy()
    }

    /**
     * onCreate and onResume both map to the handler's onShow.
     */
    override fun onCreate() {
        super.onCreate()
        getCardBridge().onShow()
    }

    override fun onResume() {
        super.onResume()
        getCardBridge().onShow()
    }

}
