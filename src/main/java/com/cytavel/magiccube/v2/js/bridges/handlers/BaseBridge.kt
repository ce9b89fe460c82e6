/*
 * Keeps the per-card state a bridge needs between calls and derives its context, activity and
 * nodes from that state. bind replaces all of it at once, while onCreate and onRelease only flip
 * the released flag. Calls toward the card go through the controller found at call time, so once
 * the weakly held controller is gone they do nothing or return null.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import android.app.Activity
import android.content.Context
import com.cytavel.magiccube.util.ActivityUtils
import com.cytavel.magiccube.v2.StyleViewController
import com.cytavel.magiccube.v2.config.RenderConfig
import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams
import com.cytavel.magiccube.v2.log2.VNode
import com.quickjs.JSContext
import java.lang.ref.WeakReference

/**
 * A bridge of one card: bound to the card's controller, render config, data and script context when the
 * card's engine is built; it counts as attached from then until the card releases it.
 */
abstract class BaseBridge : BridgeBase {

    /**
     * Held weakly so that a bridge left in an engine does not keep the card's controller and its
     * views alive.
     */
    private var controllerRef: WeakReference<StyleViewController>? = null
    private var config: RenderConfig? = null
    private var data: ExpressionContext? = null
    private var scriptContext: JSContext? = null
    private var released = false

    fun bind(controller: StyleViewController?, config: RenderConfig?, data: ExpressionContext?, jsContext: JSContext?) {
        controllerRef = controller?.let { WeakReference(it) }
        this.config = config
        this.data = data
        this.scriptContext = jsContext
        // Binding counts as attaching, even after an earlier onRelease.
        released = false
    }

    fun styleController(): StyleViewController? = controllerRef?.get()

    fun renderConfig(): RenderConfig? = config

    fun expressionContext(): ExpressionContext? = data

    /**
     * Returns null once the script context is released, so callers never get a closed context.
     */
    fun jsContext(): JSContext? = scriptContext?.takeUnless { it.isReleased() }

    /**
     * Uses the controller's view context first, then the config's, and is null when neither is
     * bound.
     */
    val context: Context? get() = styleController()?.viewContext ?: config?.context

    fun getActivity(): Activity? = context?.let { ActivityUtils.getActivity(it) }

    /** Bound to a live card that has not been released. */
    fun isAttached(): Boolean = !released && styleController() != null

    /** The card still shows the session this bridge was bound for (it was not reused for another load). */
    fun isSessionValid(): Boolean {
        // With no session in the bound config, or no live session to compare against, the check
        // passes.
        val session = config?.session ?: return true
        return session.isSameSession(styleController()?.sessionState?.currentConfig?.session ?: return true)
    }

    fun post(task: Runnable) {
        // The task is dropped when the controller or its session state is gone.
        styleController()?.sessionState?.post(task)
    }

    fun getNode(name: String): VNode? = styleController()?.findNode(name)

    /** Calls the callback under name on the call's argument object. */
    fun invokeCallback(target: JsCallParams, name: String, args: JsArgs?) {
        // Skipped once the call's script context is released.
        if (!target.isReleased) target.invokeCallback(name, args)
    }

    override fun onCreate() {
        released = false
    }

    override fun onResume() {
    }

    override fun onRelease() {
        released = true
    }
}
