/*
 * Draws its text with a paint shadow, using the given radius, offset and color. The reported width
 * is the plain measured text width, and the font metrics are left unchanged, so the shadow adds no
 * space to the layout.
 */
package com.cytavel.magiccube.parser.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

class ShadowTextSpan(private val radius: Float,
                     private val dx: Float,
                     private val dy: Float,
                     private val shadowColor: Int) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return paint.measureText(text, start, end).toInt()
    }

    override fun draw(canvas: Canvas,
                      text: CharSequence?, start: Int, end: Int, x: Float,
                      top: Int, y: Int, bottom: Int, paint: Paint) {
        val realText = text ?: ""

        paint.style = Paint.Style.FILL
        // The FILL style and the shadow layer are set on the paint passed in, and they are still
        // on it when draw returns.
        paint.setShadowLayer(radius, dx, dy, shadowColor)

        canvas.drawText(realText, start, end, x, y.toFloat(), paint)
    }
}
