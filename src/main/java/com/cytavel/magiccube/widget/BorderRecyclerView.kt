package com.cytavel.magiccube.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.magiccube.util.BorderDrawer

/** The list of a card: rounded corners, stroke and shadow drawn by a BorderDrawer; nested scrolling as the template says. */
class BorderRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs), ShapeStyleSetter {
    private val border = BorderDrawer(context, this)
    private var pressedStateListener: PressedStateListener? = null

    /** "false" turns nested scrolling off (a list inside a scrolling page); anything else leaves it on. */
    fun applyNestedScrolling(nestedScrolling: String?) {
        isNestedScrollingEnabled = nestedScrolling != "false"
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
