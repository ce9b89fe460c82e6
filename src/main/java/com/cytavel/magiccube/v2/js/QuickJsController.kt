/*
 * Ties one QuickJS context to native bridges and to the card lifecycle. The context and its Wukong
 * object are made at construction. The script is evaluated lazily, the first time the handle is
 * needed, so bridges registered before that are already callable from it. Script calls arrive
 * through dispatch, which wraps the arguments and routes them to execute or call. Lifecycle calls
 * and putGlobal work on the handle. After release, dispatch and lifecycle calls do nothing, and
 * the context is closed only once.
 */
package com.cytavel.magiccube.v2.js

import android.content.Context
import com.cytavel.magiccube.v2.js.bridges.handlers.AsyncBridge
import com.cytavel.magiccube.v2.js.bridges.handlers.BridgeBase
import com.cytavel.magiccube.v2.js.bridges.handlers.BridgeParams
import com.cytavel.magiccube.v2.js.model.BridgeArgs
import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.log.logError
import com.quickjs.JSArray
import com.quickjs.JSObject

/**
 * The engine controller of one card: its template script runs in a context of its own; the object the
 * script evaluates to is the card's handle (its "data" and its functions); each registered bridge is a
 * function of the context's "Wukong" object that hands its call to the bridge. Lifecycle calls go to the
 * handle's function of the same name (onStart, onResume, onPause, onStop, onReset) when it has one.
 */
class QuickJsController(private val context: Context, private val logic: String?) : JsEngineController {

    private val jsContext = QuickJsManager.createJsContext()
    /**
     * Wukong is set as a global right away, so every bridge installed later becomes a method of
     * the one object the script sees as Wukong.
     */
    private val wukong = JSObject(jsContext).also { jsContext.set("Wukong", it) }
    /**
     * Keyed by bridge name and kept in registration order, which is the order start, resume and
     * release visit the bridges.
     */
    private val bridges = LinkedHashMap<String, BridgeBase>()
    /**
     * Maps alias to bridge name. It is kept so that bridges registered after setBridges are also
     * installed under their aliases.
     */
    private var aliases: Map<String, String> = emptyMap()
    private var released = false

    private val handle: BridgeArgs by lazy {
        // The parentheses make an object-literal script evaluate as an expression rather than as a
        // block. A blank script, or a result that is not an object, leaves an empty object as the
        // handle.
        val result = if (logic.isNullOrBlank()) null else jsContext.executeScript("($logic)", "card.js")
        BridgeArgs(jsContext, result as? JSObject ?: JSObject(jsContext))
    }

    override fun isReady(): Boolean = !released && !handle.isInvalid()

    override var params: HashMap<String, Any?>
        get() = handle.getMap(DATA) ?: HashMap()
        set(value) {
            handle.put(DATA, value)
        }

    override fun setBridges(bridges: Map<String, String>) {
        aliases = bridges
        // Only bridges that are already registered are installed now. The rest are installed under
        // their aliases when registerBridge is called for them.
        aliases.forEach { (alias, name) -> this.bridges[name]?.let { install(alias, it) } }
    }

    override fun getBridges(): Map<String, BridgeBase> = bridges

    override fun registerBridge(bridge: BridgeBase) {
        val name = bridge.getBridgeName()
        bridges[name] = bridge
        install(name, bridge)
        // A bridge registered under an existing name replaces the earlier map entry and is
        // installed again under that name and its aliases.
        aliases.filterValues { it == name }.keys.forEach { install(it, bridge) }
    }

    private fun install(name: String, bridge: BridgeBase) {
        // The installed method ignores its receiver and passes the argument array on to dispatch
        // for this bridge.
        wukong.registerJavaMethod({ _, args -> dispatch(bridge, args) }, name)
    }

    /** One call from the script: the handle, the first argument (with its callbacks) and all arguments. */
    private fun dispatch(bridge: BridgeBase, args: JSArray): Any? {
        if (released) return null
        val jsArgs = JsArgs(jsContext, args)
        // The handle is wrapped anew for each call, so the bridge works on the same script object
        // the card's lifecycle uses.
        val main = BridgeParams(handle)
        return try {
            // Only async bridges hand a value back, converted to a script value. For other
            // bridges, and for any failure, the script receives null.
            if (bridge is AsyncBridge) {
                JsValueConverter.toJsValue(bridge.execute(main, jsArgs.getObject(0), jsArgs), jsContext)
            } else {
                bridge.call(main, jsArgs.getObject(0), jsArgs)
                null
            }
        } catch (t: Throwable) {
            // A throwing bridge is logged by name and the script gets null instead of an
            // exception.
            logError("bridge ${bridge.getBridgeName()} >> $t")
            null
        }
    }

    /** Runs the handler with the card's handle; its failures go to the handler's onError. */
    override fun setErrorHandler(handler: JsCallback?) {
        handler ?: return
        try {
            // The handler runs at once, on the caller's thread. This is how JsBridgeBuilder.bind
            // reaches the bridges with this context.
            handler.handle(handle)
        } catch (t: Throwable) {
            handler.onError(t)
        }
    }

    /** Writes value at the key path of the card's data. */
    override fun putGlobal(name: String, value: Any?) {
        val data = handle.get(DATA) as? JSObject ?: return
        // A null value is ignored. Writing needs the handle to already hold a data object.
        if (value != null) JsValueConverter.setValueAtPath(data, name, value)
    }

    override fun callFunction(funcName: String, data: HashMap<String, Any?>) {
        handle.callFunction(funcName, JsArgs(jsContext).add(data))
    }

    override fun getObjectHandle(): BridgeArgs = handle

    override fun start() {
        // Bridges get onCreate before the script's onStart, so they count as attached again before
        // the script first calls them.
        bridges.values.forEach { it.onCreate() }
        lifecycle("onStart")
    }

    override fun stop() = lifecycle("onStop")

    override fun pause() = lifecycle("onPause")

    override fun resume() {
        // Bridges resume before the script's onResume, in the same order as start.
        bridges.values.forEach { it.onResume() }
        lifecycle("onResume")
    }

    override fun reset() = lifecycle("onReset")

    override fun release() {
        if (released) return
        bridges.values.forEach { it.onRelease() }
        // The flag is set before the context closes, so later dispatch and lifecycle calls return
        // early instead of touching a closed context.
        released = true
        jsContext.close()
    }

    private fun lifecycle(name: String) {
        // Missing lifecycle functions are skipped by BridgeArgs.callFunction, so a script need
        // define only the ones it uses.
        if (!released) handle.callFunction(name, null)
    }

    companion object {
        private const val DATA = "data"
    }
}
