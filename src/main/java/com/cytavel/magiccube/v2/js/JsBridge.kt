/*
 * Forwards list events to a JsEngine that is held only weakly. Each event becomes a new
 * JsMethodInvoker carrying the event's method name and arguments, which is then handed to that
 * engine.
 */
package com.cytavel.magiccube.v2.js

import com.cytavel.magiccube.v2.click.ListEventHandler
import com.cytavel.magiccube.v2.template.jsinvoke.JsMethodInvoker
import java.lang.ref.WeakReference

class JsBridge : ListEventHandler {
    /**
     * Stays null until setEngine is called, and the referent may be collected later; in either
     * case onEvent does nothing.
     */
    private var mEngine: WeakReference<JsEngine>? = null

    fun setEngine(engine: JsEngine) {
        mEngine = WeakReference(engine)
    }

    override fun onEvent(method: String, args: List<Any?>) {
        mEngine?.get()?.let { engine ->
            val jsMethodInvoker = JsMethodInvoker()
            jsMethodInvoker.methodName = method
            jsMethodInvoker.args = args
            engine.removeErrorHandler(jsMethodInvoker)
        }
    }

}
