/*
 * Contract for handing a BridgeProto callback to an implementation.
 */
package com.cytavel.magiccube.v2.contract

import com.cytavel.magiccube.v2.js.bridges.handlers.BridgeProto

interface CallbackBinder {
    fun setCallback(callback: BridgeProto)
}
