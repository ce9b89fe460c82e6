package com.cytavel.magiccube.widget

import android.content.Context
import android.graphics.Canvas
import android.view.View
import com.cytavel.magiccube.util.BorderDrawer
import com.facebook.yoga.YogaNode
import com.facebook.yoga.android.YogaLayout

/**
 * The container view of a card: a YogaLayout whose children are joined with their layout nodes, with the
 * card's rounded corners, stroke and shadow, and which tells its listener when it is attached, shown,
 * hidden or focused.
 */
open class MagicYogaLayout(context: Context) : YogaLayout(context), ShapeStyleSetter, AttachStateObservable {
    private val border = BorderDrawer(context, this)
    private var pressedStateListener: PressedStateListener? = null
    private var lifecycleListener: WidgetLifecycleListener? = null

    init {
        setWillNotDraw(false)
    }

    fun findChildNode(child: View): YogaNode? = getYogaNodeForView(child)

    fun attachChild(child: View, node: YogaNode) = addView(child, node)

    fun attachChildAt(child: View, node: YogaNode, index: Int) {
        addView(child, index)
    }

    override fun setWidgetAttachToWindowChanged(listener: WidgetLifecycleListener?) {
        lifecycleListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleListener?.onAttachedToWindow()
        if (visibility == VISIBLE) lifecycleListener?.onResume()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleListener?.onPause()
        lifecycleListener?.onDetachedFromWindow()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        lifecycleListener?.onWindowFocusChanged(hasWindowFocus)
    }

    override fun draw(canvas: Canvas) {
        border.draw(canvas)
        super.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        border.onDraw(canvas)
    }

    override fun setCornerRadii(topStart: Float, topEnd: Float, bottomEnd: Float, bottomStart: Float) =
        border.setCornerRadii(topStart, topEnd, bottomEnd, bottomStart)

    override fun setShadow(shadowColor: Int, shadowRadius: Float, dx: Float, dy: Float) =
        border.setShadow(shadowColor, shadowRadius, dx, dy)

    override fun setDashed(dashed: Boolean, dashWidth: Float, dashGap: Float) = border.setDashed(dashed, dashWidth, dashGap)

    override fun setPressedStateChangedListener(listener: PressedStateListener?) {
        pressedStateListener = listener
    }

    override fun setRadius(radiusDp: Float) = border.setRadius(radiusDp.toInt())

    override fun setStrokeColor(color: Int) {
        border.strokeColor = color
    }

    override fun setStrokeWidth(width: Float) {
        border.strokeWidth = width
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        pressedStateListener?.onPressedChanged(pressed)
    }
}
