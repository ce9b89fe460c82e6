/*
 * Receives bridge calls by method name; onReady defaults to nothing.
 */
package com.cytavel.magiccube.v2.contract

import com.cytavel.magiccube.v2.js.bridges.handlers.BridgeProto

interface BridgeHandler {
    fun onReady() {}
    fun dispatchCall(methodName: String, request: BridgeProto)
}
