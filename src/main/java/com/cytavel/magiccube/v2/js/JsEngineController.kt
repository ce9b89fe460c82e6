/*
 * Declares the controller-side contract for a JS engine: readiness, params, bridges, globals,
 * function calls and object-handle access. Its lifecycle adds resume and release to start, stop,
 * pause and reset.
 */
package com.cytavel.magiccube.v2.js

import com.cytavel.magiccube.v2.js.model.BridgeArgs
import com.cytavel.magiccube.v2.js.bridges.handlers.BridgeBase

/**
 * JS 引擎接口
 */
interface JsEngineController {
    fun isReady(): Boolean
    @get:Throws(Throwable::class)
    var params: HashMap<String, Any?>
    fun setBridges(bridges:Map<String,String>)
    fun getBridges(): Map<String,BridgeBase>
    fun registerBridge(bridge: BridgeBase)
    /**
     * Accepts null, unlike JsEngine.setErrorHandler.
     */
    fun setErrorHandler(handler: JsCallback?)
    fun putGlobal(name:String,value:Any?)
    fun callFunction(funcName: String, data: HashMap<String, Any?>)
    /**
     * May throw, so callers must guard access to the handle.
     */
    @Throws(Throwable::class)
    fun getObjectHandle(): BridgeArgs


    fun start()
    fun stop()
    fun pause()
    fun resume()
    fun reset()
    fun release()
}
