/*
 * Makes an AppCompatEditText whose border, dashes and corner radii come from a BorderDrawer, and
 * reports press changes to a PressedStateListener. draw() calls the drawer before the text field
 * draws itself, and onDraw() calls it after. Window-focus changes and touch handling are both
 * wrapped, so that a throw from the base class does not leave these methods.
 */
package com.cytavel.magiccube.widget.input

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import com.cytavel.library_magiccube.R
import com.cytavel.magiccube.util.BorderDrawer
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.widget.PressedStateListener
import com.cytavel.magiccube.widget.ShapeStyleSetter

class BorderEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr), ShapeStyleSetter {

    private var pressedStateListener: PressedStateListener? = null

    private val border = BorderDrawer(context, this)

    override fun setPressedStateChangedListener(listener: PressedStateListener?) {
        this.pressedStateListener = listener
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        // The base call runs inside runSafely rather than being made directly.
        runSafely {
            super.onWindowFocusChanged(hasWindowFocus)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return try {
            super.onTouchEvent(event)
        } catch (e: Throwable) {
            // Any Throwable from the base handler is swallowed, and the event is reported as not
            // consumed.
            false
        }
    }

    override fun setCornerRadii(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        border.setCornerRadii(topLeft, topRight, bottomRight, bottomLeft)
    }

    override fun draw(canvas: Canvas?) {
        canvas?.let { border.draw(canvas) }
        super.draw(canvas)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let { border.onDraw(it) }
    }

    override fun setRadius(radiusDp: Float) {
        // Truncates toward zero, so a radius of 2.9 reaches the drawer as 2.
        border.setRadius(radiusDp.toInt())
    }

    /**
     * 给View设置一个边框
     *
     * @param strokeWidth  描边宽度
     * @param fillColor    填充色（未使用）
     * @param strokeColor  描边色
     */
    fun setBorder(strokeWidth: Float, fillColor: Float, strokeColor: Int) {
        border.strokeColor = strokeColor
        border.strokeWidth = strokeWidth
    }

    override fun setDashed(dash: Boolean, dashWidth: Float, dashGap: Float) {
        // Passes all three values straight to BorderDrawer, which draws the stroke as dashes when
        // dash is true.
        border.setDashed(dash, dashWidth, dashGap)
    }

    override fun setStrokeWidth(width: Float) {
        border.strokeWidth = width
    }

    override fun setStrokeColor(color: Int) {
        border.strokeColor = color
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Called after super.setPressed, so the listener sees the view already in its new state.
        pressedStateListener?.onPressedChanged(pressed)
    }

    override fun setShadow(shadowColor: Int, shadowRadius: Float, offsetX: Float, offsetY: Float) {
    }

    open fun clearBorder() {
    }
}
