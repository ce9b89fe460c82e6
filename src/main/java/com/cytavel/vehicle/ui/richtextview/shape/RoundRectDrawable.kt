/*
 * Paints a fixed-size filled rounded rectangle centered in whatever bounds the drawable is given.
 * The constructor fixes the size and configures the paint, and draw recomputes the reused rect
 * from the current bounds center on each call. Moving or resizing the bounds therefore shifts the
 * shape but never changes its size.
 */
package com.cytavel.vehicle.ui.richtextview.shape

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ShapeDrawable

class RoundRectDrawable : ShapeDrawable {
    private val backgroundColor = Color.parseColor("#00eeeeee")
    private val cornerRadius = 8f
    private val rect = RectF()

    private var drawWidth = 0
    private var drawHeight = 0
    val width: Int
        get() = drawWidth

    val height: Int
        get() = drawHeight

    constructor(
            width: Int,
            height: Int
    ) : super() {
        this.drawWidth = width
        this.drawHeight = height
        // Bounds and intrinsic size start out equal, so hosts that size by intrinsic dimensions
        // place it at exactly width by height.
        setBounds(0, 0, width, height)
        intrinsicHeight = drawHeight
        intrinsicWidth = drawWidth

        paint.style = Paint.Style.FILL
        paint.color = backgroundColor
        paint.isAntiAlias = true
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val centerX = bounds.exactCenterX()
        val centerY = bounds.exactCenterY()
        rect.left = (centerX - drawWidth / 2).toFloat()
        rect.right = (centerX + drawWidth / 2).toFloat()
        rect.top = (centerY - drawHeight / 2).toFloat()
        rect.bottom = (centerY + drawHeight / 2).toFloat()
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }
}
