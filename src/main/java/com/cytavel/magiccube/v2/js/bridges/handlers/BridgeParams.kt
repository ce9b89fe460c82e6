/*
 * Wraps BridgeArgs, forwarding its quickJs and released state and reading its "data" entry as a
 * map.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.v2.js.model.BridgeArgs

class BridgeParams(val main: BridgeArgs) {

    val quickJs get() = main.quickJs

    val isReleased get() = main.isReleased

    val data: HashMap<String, Any?>? get() = main.getMap("data")
}
