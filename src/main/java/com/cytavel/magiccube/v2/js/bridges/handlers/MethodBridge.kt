/*
 * Handlers found by a "classMap" key are resolved through Router.getServiceByKey and cached per
 * key in a ConcurrentHashMap for the life of this bridge. The built-in map comes from
 * BridgeRegistry.createCardBridges when the bridge is constructed. In both paths the chosen
 * handler receives the method name and the full request through dispatchCall.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.router.Router
import java.util.concurrent.ConcurrentHashMap

/**
 * Dispatches "callMethod" to a handler found by the "classMap" key,
 * or else to a built-in handler registered under the method name.
 * */
class MethodBridge : BridgeHandler {

    companion object {
        const val NAME = "callMethod"
    }

    /**
     * The map is built once per MethodBridge instance, so each instance has its own built-in
     * handlers.
     */
    private val methods = BridgeRegistry.createCardBridges()
    private val classCache: ConcurrentHashMap<String, com.cytavel.magiccube.v2.method.BridgeHandler> =
        ConcurrentHashMap()

    override fun onDestroy() {
        this.classCache.entries.forEach {
            it.value.onReady()
        }
    }

    private fun resolveMethodHandler(s: String): com.cytavel.magiccube.v2.method.BridgeHandler? {
        return Router.getServiceByKey(com.cytavel.magiccube.v2.method.BridgeHandler::class.java, s)
    }

    override fun handle(proto: BridgeContext) {
        val jsObject = proto.params ?: return
        // optString returns an empty string when "name" is missing, and that fails the request
        // below.
        val methodName = jsObject.optString("name")
        val methodClass = jsObject.optString("classMap", "")

        if (methodName.isEmpty()) {
            proto.fail(-1, "methodName is empty", null)
        } else if (!methodClass.isNullOrBlank()) {

            // A failed lookup is not cached, so the router is queried again on the next call with
            // the same key.
            var handler: com.cytavel.magiccube.v2.method.BridgeHandler? = this.classCache.get(methodClass)
            if (handler == null) {
                handler = this.resolveMethodHandler(methodClass)
                if (handler != null) {
                    this.classCache.put(methodClass, handler)
                }
            }
            // When no handler is found, the request gets no reply from here.
            handler?.dispatchCall(methodName, proto)

        } else {
            // Unknown names likewise pass without a reply. For example, name "playLottie" with no
            // classMap goes to the built-in PlayLottieBridge.
            methods[methodName]?.dispatchCall(methodName, proto)
        }
    }

    override fun onShow() {}

    override fun onHide() {}
}
