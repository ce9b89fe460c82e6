/*
 * Shows one view as a draggable overlay window above the app. bind wraps the view in a
 * FloatLayout, sizes and places the shared params from FloatConfig, and adds the layout to the
 * window manager. The layout reports drag positions through positionUpdate; moveTo writes them
 * into the same params and pushes them to the window. dismiss detaches and forgets the layout,
 * after which moveTo and setVisibility do nothing.
 */
package com.cytavel.vehicle.ui.floatwindow.global

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.cytavel.vehicle.ui.floatwindow.FloatConfig

/**
 * A float above every page of the app: the bound view sits in a FloatLayout that is added to the window
 * manager as an overlay window; the layout's drags and edge snapping move that window.
 */
class GlobalFloatWindow(private val context: Context) {

    private val windowManager = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var layout: FloatLayout? = null
    /**
     * One params object serves the window for its whole life, and both bind and moveTo write into
     * it.
     */
    private val params = WindowManager.LayoutParams().apply {
        // TYPE_APPLICATION_OVERLAY is the overlay type from API 26 on, and earlier releases take
        // TYPE_PHONE. Either type needs the draw-over-other-apps permission before the window can
        // be added.
        type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_PHONE
        }
        format = PixelFormat.RGBA_8888
        // Not focusable, so keys and input focus stay with the window below. No-limits lets the
        // float sit partly off screen.
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        // With top-left gravity, params.x and params.y are pixel offsets from the screen's
        // top-left corner.
        gravity = Gravity.START or Gravity.TOP
    }

    fun bind(view: View, config: FloatConfig) {
        (view.parent as? ViewGroup)?.removeView(view)
        val floatLayout = FloatLayout(context, config)
        floatLayout.addView(view, FrameLayout.LayoutParams(config.width, config.height))
        floatLayout.positionUpdate = { x, y -> moveTo(x, y) }
        params.width = config.width
        params.height = config.height
        params.x = config.position.first
        params.y = config.position.second
        layout = floatLayout
        windowManager.addView(floatLayout, params)
    }

    private fun moveTo(x: Float, y: Float) {
        // After dismiss there is no layout, so a late drag callback is ignored.
        val floatLayout = layout ?: return
        params.x = x.toInt()
        params.y = y.toInt()
        // updateViewLayout throws for a view that is not in the window manager, so a position that
        // arrives before attach or after removal only updates params.
        if (floatLayout.isAttachedToWindow) {
            windowManager.updateViewLayout(floatLayout, params)
        }
    }

    fun setVisibility(visibility: Int) {
        layout?.visibility = visibility
    }

    fun dismiss() {
        layout?.let {
            it.onDismiss()
            if (it.isAttachedToWindow) {
                windowManager.removeView(it)
            }
        }
        layout = null
    }
}
