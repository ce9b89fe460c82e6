/*
 * Replaces a run of text with a tag: the text in its own color and size, inside a rounded border
 * box with an optional fill. getSize and draw build the same text paint, so the reserved width and
 * the drawn box agree, and the line's paint is not used for the tag text. The reserved width is
 * the measured text plus padding and margin on both sides.
 */
package com.cytavel.vehicle.ui.richtextview.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.text.style.ReplacementSpan

class BorderTagSpan : ReplacementSpan {

    private val textColor: Int
    private val textSize: Float
    private val borderWidth: Float
    private val borderColor: Int
    private val borderRadius: Float
    private val padding: Int
    private val margin: Int
    private val backgroundColor: Int?

    constructor(
        textColor: Int,
        textSize: Float,
        borderWidth: Float,
        borderColor: Int,
        borderRadius: Float,
        padding: Int,
        margin: Int,
        backgroundColor: Int?
    ) {
        this.textColor = textColor
        this.textSize = textSize
        this.borderWidth = borderWidth
        this.borderColor = borderColor
        this.borderRadius = borderRadius
        this.padding = padding
        this.margin = margin
        this.backgroundColor = backgroundColor
    }

    /**
     * Leaves fm untouched, so line height still comes from the surrounding text. Example: text 40
     * wide, padding 4 and margin 6 give 40 + 8 + 12 = 60.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val textPaint = TextPaint()
        textPaint.color = textColor
        textPaint.textSize = textSize
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        val textWidth = textPaint.measureText(text, start, end).toInt()
        return textWidth + padding * 2 + margin * 2
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val textPaint = TextPaint()
        textPaint.color = textColor
        textPaint.textSize = textSize
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        val fontMetrics = textPaint.fontMetrics
        val textHeight = (fontMetrics.descent - fontMetrics.ascent)
        val text_w = textPaint.measureText(text, start, end)
        // The outer box spans the full reserved width and the line's top to bottom, and its center
        // anchors both the border box and the text.
        val rect = RectF(x, top.toFloat(),
                (x + text_w) + padding * 2 + margin * 2, bottom.toFloat())
        // Border box: the text bounds grown by the padding, centered in the span
        val textRect = RectF(
                rect.centerX() - (text_w / 2) - padding, (rect.centerY() - textHeight / 2) - padding,
                rect.centerX() + (text_w / 2) + padding, (rect.centerY() + textHeight / 2) + padding)
        val borderPaint = Paint()
        borderPaint.color = borderColor
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = borderWidth
        borderPaint.isAntiAlias = true
        // The fill is drawn first so the border stroke lands on top; a stroke is centered on its
        // edge, so half of borderWidth falls outside the box, into the margin.
        backgroundColor?.apply {
            val backgroundPaint = Paint()
            backgroundPaint.color = this
            backgroundPaint.style = Paint.Style.FILL
            backgroundPaint.isAntiAlias = true
            canvas.drawRoundRect(textRect, borderRadius, borderRadius, backgroundPaint)
        }
        canvas.drawRoundRect(textRect, borderRadius, borderRadius, borderPaint)
        // Baseline offset that centers the font's top-to-bottom box on the vertical center: with
        // top -20 and bottom 5 it is 12.5 - 5 = 7.5 below center.
        val textBaseOffsetY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
        // The x passed here is the horizontal center because the paint uses center alignment.
        canvas.drawText(text.subSequence(start, end).toString(), rect.centerX(), rect.centerY() + textBaseOffsetY, textPaint)
    }
}
