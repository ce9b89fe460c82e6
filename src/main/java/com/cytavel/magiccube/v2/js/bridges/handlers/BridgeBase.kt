/*
 * Declares a named bridge that handles calls given bridge parameters, an optional callback and
 * optional result arguments, plus three lifecycle hooks.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams

interface BridgeBase {

    public fun getBridgeName(): String

    /**
     * 处理一次桥接调用
     */
    public fun call(
        bridge: BridgeParams,
        callback: JsCallParams?,
        result: JsArgs?
    )

    public fun onCreate()

    public fun onResume()

    public fun onRelease()
}
