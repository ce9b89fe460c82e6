/*
 * Assembles a card's script engine step by step. The with setters record the script, controller,
 * config and data. build creates the engine from the script, registers a fresh set of bridges,
 * binds them and, if asked, starts it. Binding is done through a JsCallback handed to
 * setErrorHandler: each call of its handle binds every BaseBridge to the card, using the script
 * context carried by the argument. The same bind can therefore rebind an existing engine to
 * another card.
 */
package com.cytavel.magiccube.v2.js

import android.content.Context
import com.cytavel.magiccube.v2.StyleViewController
import com.cytavel.magiccube.v2.config.RenderConfig
import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.v2.js.bridges.handlers.BaseBridge
import com.cytavel.magiccube.v2.js.bridges.handlers.BridgeRegistry
import com.cytavel.magiccube.v2.js.model.BridgeArgs

/**
 * Builds the script engine of one card: its template script (logic) in a context of its own, with every
 * bridge of BridgeRegistry registered and bound to the card's controller, render config and data.
 */
class JsBridgeBuilder(private val context: Context) {
    var logic: String? = null
    var data: ExpressionContext? = null
    private var controller: StyleViewController? = null
    private var config: RenderConfig? = null

    fun withController(controller: StyleViewController): JsBridgeBuilder = apply { this.controller = controller }

    fun withConfig(config: RenderConfig?): JsBridgeBuilder = apply { this.config = config }

    fun withData(data: ExpressionContext?): JsBridgeBuilder = apply { this.data = data }

    fun withLogic(logic: String?): JsBridgeBuilder = apply { this.logic = logic }

    /**
     * Works like withData but without chaining. Only a later build or bind uses the new data.
     */
    fun bindExpressionContext(data: ExpressionContext?) {
        this.data = data
    }

    /** The engine with the script evaluated; start runs its start lifecycle at once. */
    fun build(start: Boolean): JsEngine {
        val engine = JsEngineBridge(context, logic)
        // Bridges are registered before bind, because bind only reaches bridges that are already
        // in the engine's map.
        BridgeRegistry.createBridges().forEach { engine.registerBridge(it) }
        bind(engine, config, controller, data)
        // Start runs after binding, so the start lifecycle and the bridges' onCreate see bridges
        // that are already bound to the card.
        if (start) engine.start()
        return engine
    }

    companion object {
        /** Binds the engine's bridges to the card that now shows it. */
        fun bind(engine: JsEngine, config: RenderConfig?, controller: StyleViewController?, data: ExpressionContext? = null) {
            engine.setErrorHandler(object : JsCallback {
                override fun handle(objHandle: BridgeArgs) {
                    engine.getBridges().values.filterIsInstance<BaseBridge>().forEach {
                        // Null data keeps each bridge's previously bound data instead of clearing
                        // it. Bridges that are not BaseBridge are left unbound.
                        it.bind(controller, config, data ?: it.expressionContext(), objHandle.jsContext)
                    }
                }

                override fun onError(t: Throwable) {
                    // A failure while binding is only printed, and build still returns the engine.
                    t.printStackTrace()
                }
            })
        }
    }
}
