/*
 * Setters fill the holders as a card is bound, and teardown has two stages. release clears the
 * template, layout, bind count and all queued tasks but keeps the config, node creator and script
 * engine, so setStyle and setLayout can fill it again. destroy also drops the engine and sets a
 * flag after which post, execute and postDelayed do nothing. All work goes through one handler on
 * the main looper.
 */
package com.cytavel.magiccube.v2

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.cytavel.magiccube.model.StyleModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.v2.config.RenderConfig
import com.cytavel.magiccube.v2.js.JsEngine
import com.cytavel.magiccube.v2.log2.NodeCreator

/**
 * The state of one card while it is shown: its render config, template, layout and script engine, the node
 * creator that builds its nodes, how often its nodes were bound, and the main-thread queue its work runs on
 * (delayed tasks carry a token so that they can be cancelled).
 */
class CardContext {
    private val handler = Handler(Looper.getMainLooper())
    private var nodeCreator: NodeCreator? = null
    private var renderCount = 0
    private var destroyed = false

    var currentStyle: StyleModel? = null
        private set
    var currentConfig: RenderConfig? = null
        private set
    var jsEngine: JsEngine? = null
        private set
    var layout: LayoutViewModel? = null
        private set

    val cardConfig: RenderConfig? get() = currentConfig

    fun setNodeCreator(creator: NodeCreator) {
        nodeCreator = creator
    }

    fun getRenderer(): NodeCreator? = nodeCreator

    fun attachConfig(config: RenderConfig) {
        currentConfig = config
    }

    fun updateConfig(config: RenderConfig) {
        currentConfig = config
    }

    fun getRenderConfig(): RenderConfig? = currentConfig

    fun setLayout(layout: LayoutViewModel) {
        this.layout = layout
    }

    fun setStyle(style: StyleModel) {
        currentStyle = style
    }

    fun setJsEngine(engine: JsEngine) {
        jsEngine = engine
    }

    /**
     * Each call adds one, whatever the status.
     */
    fun onNodeBound(statusType: Int) {
        renderCount++
    }

    fun getRenderCount(): Int = renderCount

    /** A card with a template script runs its script lifecycle. */
    fun isEnabled(): Boolean = !destroyed && jsEngine != null

    fun isActive(): Boolean = !destroyed

    fun post(task: Runnable) {
        if (!destroyed) handler.post(task)
    }

    fun post(task: () -> Unit) = post(Runnable(task))

    /** Runs the task now on the main thread, else posts it there. */
    fun execute(task: () -> Unit) {
        if (destroyed) return
        // On the main thread the task runs before execute returns; from another thread it runs
        // later, after tasks posted before it.
        if (Looper.myLooper() == Looper.getMainLooper()) task() else handler.post(task)
    }

    fun showDialog(task: () -> Unit) = execute(task)

    fun postDelayed(task: Runnable, token: Int, delayMillis: Long) {
        // The token goes to postAtTime so that cancel can remove these tasks; uptimeMillis is the
        // clock that postAtTime measures against.
        if (!destroyed) handler.postAtTime(task, token, SystemClock.uptimeMillis() + delayMillis)
    }

    fun cancel(token: Int) {
        handler.removeCallbacksAndMessages(token)
    }

    /** Forgets the shown template (its engine was closed by the controller) and drops queued work. */
    fun release() {
        // A null token removes every pending callback and message of this handler, delayed ones
        // included.
        handler.removeCallbacksAndMessages(null)
        currentStyle = null
        layout = null
        renderCount = 0
    }

    fun destroy() {
        // release runs first, so tasks queued before destroy are removed too.
        release()
        jsEngine = null
        destroyed = true
    }
}
