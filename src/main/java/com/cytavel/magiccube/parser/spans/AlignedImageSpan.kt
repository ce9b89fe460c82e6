/*
 * Reserves line space for an image plus vertical margins and side padding: getSize widens the font
 * metrics around that box, and draw places the image by the same alignment rule, so the two must
 * change together. Both read the drawable's current bounds, which must be set before the text is
 * laid out.
 */
package com.cytavel.magiccube.parser.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An image span with [marginTop]/[marginBottom] around the image and [padding] on both sides.
 * [verticalAlignment] is ALIGN_BOTTOM, ALIGN_BASELINE, ALIGN_CENTER or [ALIGN_TEXT_CENTER], which
 * centres the image on the text between ascent and descent.
 */
open class AlignedImageSpan(
    drawable: Drawable,
    verticalAlignment: Int = ALIGN_TEXT_CENTER,
    private val marginTop: Int = 0,
    private val marginBottom: Int = 0,
    private val padding: Int = 0
) : ImageSpan(drawable, verticalAlignment) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val bounds = drawable.bounds
        if (fm != null) {
            val textFm = paint.fontMetricsInt
            val height = bounds.height() + marginTop + marginBottom
            // Text centring centres the box on the middle of ascent and descent: ascent −40,
            // descent 10 and a 60 px box give bottom 15 and top −45, both around −15. Other
            // alignments rest the box on the descent.
            val bottom = if (verticalAlignment == ALIGN_TEXT_CENTER) {
                (textFm.ascent + textFm.descent + height) / 2
            } else {
                textFm.descent
            }
            // Metrics only grow, so a small image keeps the text's own line height.
            fm.ascent = minOf(textFm.ascent, bottom - height)
            fm.descent = maxOf(textFm.descent, bottom)
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }
        // The advance is the image's right edge plus padding on both sides.
        return bounds.right + padding * 2
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
                      top: Int, y: Int, bottom: Int, paint: Paint) {
        val image = drawable
        val height = image.bounds.height()
        val imageTop = when (verticalAlignment) {
            ALIGN_TEXT_CENTER -> {
                val textFm = paint.fontMetricsInt
                y + (textFm.ascent + textFm.descent - height + marginTop - marginBottom) / 2
            }
            ALIGN_BOTTOM -> bottom - marginBottom - height
            ALIGN_CENTER -> top + (bottom - top - height + marginTop - marginBottom) / 2
            else -> y - marginBottom - height
        }
        canvas.save()
        // save and restore keep this shift away from later drawing.
        canvas.translate(x + padding, imageTop.toFloat())
        image.draw(canvas)
        canvas.restore()
    }

    companion object {
        /** Centres the image on the text rather than on the whole line. */
        const val ALIGN_TEXT_CENTER = -100
    }
}
