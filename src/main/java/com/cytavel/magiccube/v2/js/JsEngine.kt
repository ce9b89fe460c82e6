/*
 * Declares what a JS engine must offer: lifecycle control, a bridge registry, error-handler
 * registration, access to params and globals, and function calls.
 */
package com.cytavel.magiccube.v2.js

import com.cytavel.magiccube.v2.js.bridges.handlers.BridgeBase

interface JsEngine {
    @get:Throws(Throwable::class)
    var params: HashMap<String, Any?>

    fun start()

    fun close()

    fun pause()

    fun reset()

    fun isReady(): Boolean

    fun setDebug(debug: Boolean)

    fun registerBridge(bridge: BridgeBase)

    fun getBridges(): Map<String, BridgeBase>

    /**
     * Takes bridges as name-to-string pairs, while getBridges returns BridgeBase objects keyed by
     * name.
     */
    fun setBridges(bridges: Map<String, String>)

    fun setErrorHandler(handler: JsCallback)

    fun removeErrorHandler(handler: JsCallback)

    fun stop()

    /**
     * Declared to throw Throwable, so Java callers must handle failures raised while calling
     * funcName with data.
     */
    @Throws(Throwable::class)
    fun callFunction(
        funcName: String,
        data: HashMap<String, Any?>,
        isRegisterFunc: Boolean
    )

    fun getGlobal(variable: String): Any?
    
    fun putGlobal(variable: String, value: Any?)
}
