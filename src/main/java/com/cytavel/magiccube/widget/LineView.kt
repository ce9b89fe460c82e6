package com.cytavel.magiccube.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The line of a card: a solid or dashed ("dashed"/"dotted") line through the middle of the view, across its
 * longer side, as thick as the shorter one.
 */
class LineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private var dashed = false
    private var dashLength = 0f
    private var spaceLength = 0f

    fun setLineType(type: String) {
        dashed = type == "dashed" || type == "dotted"
    }

    fun setLineColor(color: Int) {
        paint.color = color
    }

    fun setDash(line: Float, space: Float) {
        dashLength = line
        spaceLength = space
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val horizontal = width >= height
        paint.strokeWidth = (if (horizontal) height else width).toFloat()
        paint.pathEffect = if (dashed && dashLength > 0f) DashPathEffect(floatArrayOf(dashLength, spaceLength), 0f) else null
        if (horizontal) {
            canvas.drawLine(0f, height / 2f, width.toFloat(), height / 2f, paint)
        } else {
            canvas.drawLine(width / 2f, 0f, width / 2f, height.toFloat(), paint)
        }
    }
}
