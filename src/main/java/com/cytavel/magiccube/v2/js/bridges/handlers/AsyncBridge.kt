/*
 * Adds to BridgeBase an execute method that takes call's arguments and returns a result.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams

interface AsyncBridge : BridgeBase {

    public fun execute(
        bridge: BridgeParams,
        callback: JsCallParams?,
        result: JsArgs?
    ): Any?
}
