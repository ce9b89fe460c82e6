/*
 * Wraps a lazily built QuickJsController and forwards most JsEngine calls to it, while getGlobal
 * evaluates through the QuickJsEngine singleton. One-shot flags gate the lifecycle: start and
 * setDebug each run their runtime call once, then replay any stop saved while neither had run.
 * Stop and reset flip foreground, so runtime.stop and runtime.pause alternate, and pause runs
 * runtime.reset at most once. Lifecycle errors are swallowed by runSafely, and getGlobal logs
 * evaluation errors instead of throwing them.
 */
package com.cytavel.magiccube.v2.js

import android.content.Context
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.template.ExpressionUtils
import com.cytavel.magiccube.v2.js.bridges.handlers.BridgeBase
import com.cytavel.magiccube.v2.log.logError

class JsEngineBridge(private val context : Context, private val logic: String? = null): JsEngine {

    private val runtime: JsEngineController by lazy { QuickJsController(context, logic) }

    private val engine: QuickJsEngine by lazy { QuickJsEngine.getInstance() }

    /**
     * Never cleared, so both start and setDebug may run it; the foreground check inside turns a
     * rerun into a no-op until reset clears foreground.
     */
    private var pendingAction: Runnable? = null

    private var released: Boolean = false
    private var started: Boolean = false

    private var finished: Boolean = false

    private var foreground: Boolean = false

    override fun close() {
        runtime.release();
    }

    override fun isReady(): Boolean {
        return runtime.isReady();
    }

    override fun registerBridge(wkBridge: BridgeBase) {
        runtime.registerBridge(wkBridge)
    }

    override var params: HashMap<String, Any?>
        get() = runtime.params
        set(map) {
            runtime.params = map
        }

    override fun start() {
        if (!released) {
            released = true
            runSafely { runtime.start() }
            pendingAction?.run()
        }
    }

    override fun putGlobal(keyPath: String, value: Any?) {
        runtime.putGlobal(keyPath, value)
    }

    override fun setDebug(running: Boolean) {
        if (!started) {
            started = true
            runSafely { runtime.resume() }
            pendingAction?.run()
        }
    }

    override fun stop() {
        // Checked again inside the action, because a deferred action runs later, when foreground
        // may already be true.
        if (foreground) return
        val action = Runnable {
            if (!foreground) {
                foreground = true;
                runSafely { runtime.stop() }
            }
        }
        // 尚未start或setDebug时，先保存，待其后执行
        if (released || started) {
            action.run()
        } else {
            pendingAction = action
        }
    }

    override fun reset() {
        if (foreground) {
            foreground = false
            runSafely { runtime.pause() }
        }
    }

    /**
     * Reset runs first, undoing a stop via runtime.pause; runtime.reset then runs only on the
     * first pause, since finished is never set back to false.
     */
    override fun pause() {
        this.reset()
        if(!finished) {
            finished = true
            runSafely { runtime.reset() }
        }
    }

    override fun getBridges(): Map<String, BridgeBase> {
        return runtime.getBridges()
    }

    override fun setBridges(params: Map<String, String>) {
        runtime.setBridges(params)
    }

    override fun setErrorHandler(descriptor: JsCallback) {
        runtime.setErrorHandler(descriptor)
    }

    override fun callFunction(logic: String, data: HashMap<String, Any?>, withHandle: Boolean) {
        runtime.callFunction(logic, data);
        if (withHandle) {
            runtime.getObjectHandle()
        }
    }

    override fun removeErrorHandler(funcDesc: JsCallback) {
        runtime.setErrorHandler(funcDesc)
    }

    /**
     * A blank path gives null. Boolean-looking expressions fall back to false on error, other
     * expressions fall back to null, and each failure is logged.
     */
    override fun getGlobal(path: String): Any? {
        if (path.isNullOrBlank()) return null
        var response: Any? = null
        if (ExpressionUtils.isBoolean(path)) {
            try {
                response =  evalBoolean(ExpressionUtils.toPath(path))
            } catch (t: Throwable) {
                response = false
                logError("exception: " + path + " >> " + t);
            }
        } else {
            try {
                response = engine.evalToAny(ExpressionUtils.toPath(path))
            } catch (t: Throwable) {
                logError("exception: " + path + " >> " + t);
            }
        }

        return response;
    }

    /**
     * Catches its own errors, so a failed evaluation yields false rather than reaching getGlobal's
     * catch.
     */
    private fun evalBoolean(path : String?) : Boolean {
        var response = false
        try {
            response = engine.evalToBoolean(path)
        } catch (t: Throwable) {
            logError("exception: " + path + " >> " + t);
        }
        return response
    }
}
