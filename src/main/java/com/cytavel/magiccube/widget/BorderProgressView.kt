package com.cytavel.magiccube.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.cytavel.magiccube.parser.engine.GradientParser
import com.cytavel.magiccube.util.BorderDrawer

/**
 * The progress bar of a card: a track (its background colour or gradient) and a bar from the start edge,
 * progress / max of the width wide, in a solid colour or a gradient; corners, stroke and shadow by a BorderDrawer.
 */
class BorderProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), ShapeStyleSetter {
    private val border = BorderDrawer(context, this)
    private var pressedStateListener: PressedStateListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var progressDrawable: GradientDrawable? = null
    private var radius = 0f

    var max: Int = 100
        set(value) {
            field = value
            invalidate()
        }

    var progress: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    fun setBackgroundGradient(gradient: GradientParser.Gradient) {
        background = gradient.getDrawable().apply { cornerRadius = radius }
    }

    fun setProgressGradient(gradient: GradientParser.Gradient) {
        progressDrawable = gradient.getDrawable()
        invalidate()
    }

    fun setProgressColor(color: Int) {
        progressDrawable = null
        paint.color = color
        invalidate()
    }

    override fun draw(canvas: Canvas) {
        border.draw(canvas)
        super.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val fraction = if (max > 0) progress.coerceIn(0, max) / max.toFloat() else 0f
        val right = width * fraction
        if (right > 0f) {
            val clip = Path().apply { addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW) }
            canvas.save()
            canvas.clipPath(clip)
            val drawable = progressDrawable
            if (drawable != null) {
                drawable.setBounds(0, 0, right.toInt(), height)
                drawable.draw(canvas)
            } else {
                canvas.drawRect(0f, 0f, right, height.toFloat(), paint)
            }
            canvas.restore()
        }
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

    override fun setRadius(radiusDp: Float) {
        radius = radiusDp * resources.displayMetrics.density
        border.setRadius(radiusDp.toInt())
    }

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
