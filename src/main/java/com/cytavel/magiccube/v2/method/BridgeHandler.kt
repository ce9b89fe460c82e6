/*
 * Implementations receive each call by method name together with its BridgeProto. onReady does
 * nothing by default, so only handlers that need it override it.
 */
package com.cytavel.magiccube.v2.method

import com.cytavel.magiccube.v2.js.bridges.handlers.BridgeProto

/**
 * A method of the "callMethod" bridge: built in (BridgeRegistry.createCardBridges) or found through the
 * router by its class key; onReady is called when the bridge that holds it is destroyed.
 */
interface BridgeHandler {
    fun dispatchCall(methodName: String, proto: BridgeProto)

    fun onReady() {}
}
