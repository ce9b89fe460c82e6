/*
 * Contract for objects the engine calls back: handle gets the bridge argument handle, and onError
 * gets a failure.
 */
package com.cytavel.magiccube.v2.js

import com.cytavel.magiccube.v2.js.model.BridgeArgs

interface JsCallback {
    fun handle(objHandle: BridgeArgs)

    fun onError(t: Throwable)
}
