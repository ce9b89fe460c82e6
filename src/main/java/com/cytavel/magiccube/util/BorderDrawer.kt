/*
 * The setters only store values and invalidate the view. The outline is rebuilt from the view's
 * current size on every draw, reusing one path, rectangle and paint, so a size change needs no
 * separate handling.
 */
package com.cytavel.magiccube.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

/**
 * Draws the rounded corners, stroke (solid or dashed) and shadow of a card view: draw clips the view to its
 * rounded outline before the view paints itself, onDraw strokes the outline over what the view painted.
 */
class BorderDrawer(private val context: Context, private val view: View) {
    /**
     * Eight values, an x and a y radius for each corner, clockwise from top-left, in the layout
     * that Path.addRoundRect takes.
     */
    private val radii = FloatArray(8)
    private val path = Path()
    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    var strokeColor: Int = 0
        set(value) {
            field = value
            view.invalidate()
        }

    var strokeWidth: Float = 0f
        set(value) {
            field = value
            view.invalidate()
        }

    private var dashEffect: DashPathEffect? = null
    private var shadowColor = 0
    private var shadowRadius = 0f
    private var shadowDx = 0f
    private var shadowDy = 0f

    fun setCornerRadii(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
            .copyInto(radii)
        view.invalidate()
    }

    /** The same radius, given in dp, on every corner. */
    fun setRadius(radiusDp: Int) {
        // 8 dp at density 2.75 gives 22 px.
        val px = radiusDp * context.resources.displayMetrics.density
        setCornerRadii(px, px, px, px)
    }

    fun setDashed(dashed: Boolean, dashWidth: Float, dashGap: Float) {
        // A dash needs a positive length; otherwise the stroke is solid.
        dashEffect = if (dashed && dashWidth > 0f) DashPathEffect(floatArrayOf(dashWidth, dashGap), 0f) else null
        view.invalidate()
    }

    fun setShadow(color: Int, radius: Float, dx: Float, dy: Float) {
        shadowColor = color
        shadowRadius = radius
        shadowDx = dx
        shadowDy = dy
        view.invalidate()
    }

    /**
     * With every radius at 0 the outline is the view's own rectangle, so draw clips nothing.
     */
    private fun hasCorners() = radii.any { it > 0f }

    private fun outline(inset: Float): Path {
        // Insetting by half the stroke width keeps the stroke inside the view: a 4 px stroke is
        // centred on a path 2 px in, so its outer edge meets the view's edge.
        rect.set(inset, inset, view.width - inset, view.height - inset)
        path.reset()
        path.addRoundRect(rect, radii, Path.Direction.CW)
        return path
    }

    fun draw(canvas: Canvas) {
        if (hasCorners() && view.width > 0 && view.height > 0) {
            canvas.clipPath(outline(0f))
        }
    }

    fun onDraw(canvas: Canvas) {
        // Without a positive width and a non-zero colour nothing is stroked. The shadow, a layer
        // on the stroke paint, is then not drawn either.
        if (strokeWidth <= 0f || strokeColor == 0) return
        paint.color = strokeColor
        paint.strokeWidth = strokeWidth
        paint.pathEffect = dashEffect
        // The paint is shared, so a shadow from an earlier call is cleared when none is set.
        if (shadowRadius > 0f) paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor) else paint.clearShadowLayer()
        canvas.drawPath(outline(strokeWidth / 2), paint)
    }
}
