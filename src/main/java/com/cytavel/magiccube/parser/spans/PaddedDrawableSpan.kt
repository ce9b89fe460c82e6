/*
 * Draws a drawable behind a run of text, sized to the text plus margins, with side padding outside
 * the drawable, and can make its line taller. getSize measures the text and sets the drawable
 * bounds. draw uses those bounds to center the drawable on the line box and then draws the text on
 * top. chooseHeight widens the line metrics by the top and bottom margins when the line holds the
 * whole span. Margins and padding must be set before layout, because draw reads bounds from the
 * last getSize call. The companion builds spans around a stroked or gradient GradientDrawable.
 */
package com.cytavel.magiccube.parser.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Spanned
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.LineHeightSpan
import android.text.style.ReplacementSpan
import android.text.style.UpdateLayout

class PaddedDrawableSpan(private val iconDrawable: Drawable) : ReplacementSpan(), LineHeightSpan, UpdateLayout {

    /**
     * Margins are the space inside the drawable around the text: start and end widen it, while top
     * and bottom make it and the line taller.
     */
    private var startMargin = 0
    private var topMargin = 0
    private var endMargin = 0
    private var bottomMargin = 0

    /**
     * Padding is the space outside the drawable, counted in the span width but never covered by
     * it.
     */
    private var iconLeftPadding = 0
    private var iconRightPadding = 0

    private var spans: Array<CharacterStyle>? = null

    private var boundsCalculated = false
    /**
     * These hold the metrics from the first chooseHeight call only, since boundsCalculated stops
     * later calls from overwriting them.
     */
    private var cachedAscent = -1
    private var cachedDescent = -1
    private var cachedTop = -1
    private var cachedBottom = -1
    private val fontMetricsCache by lazy {
        Paint.FontMetricsInt()
    }

    private val fontMetrics:Paint.FontMetricsInt
        get() = fontMetricsCache

    override fun getSize(paint: Paint,
                         text: CharSequence?,
                         start: Int,
                         end: Int,
                         fm: Paint.FontMetricsInt?): Int {
        // Example: text measuring 40px with start 4 and end 6 gives width 50; ascent -28, descent
        // 7, top 2 and bottom 2 give height 39; left and right padding of 3 each make the span 56
        // wide. The toInt truncates, so 40.6 gives 50, not 51.
        val measureText = paint.measureText(text ?: "", start, end)
        // Without metrics the width is still returned, but the drawable bounds stay as they were.
        if(fm == null) {
            return (measureText + startMargin + endMargin + iconLeftPadding + iconRightPadding).toInt()
        }
        val textHeight = fm.descent - fm.ascent
        iconDrawable.setBounds(0,
            0,
            (measureText + startMargin + endMargin).toInt(),
            textHeight + topMargin + bottomMargin)
        return iconDrawable.bounds.width() + iconLeftPadding + iconRightPadding
    }

    fun setSpans(spanSet: Array<CharacterStyle>) {
        this.spans = spanSet
    }

    fun setMargins(startMargin: Int,
                   topMargin: Int,
                   endMargin: Int,
                   bottomMargin: Int) {
        this.startMargin = startMargin
        this.topMargin = topMargin
        this.endMargin = endMargin
        this.bottomMargin = bottomMargin
    }

    fun setIconPadding(leftPadding: Int,
                       rightPadding: Int) {
        this.iconLeftPadding = leftPadding
        this.iconRightPadding = rightPadding
    }

    override fun draw(canvas: Canvas,
                      text: CharSequence?, start: Int, end: Int, x: Float,
                      top: Int, y: Int, bottom: Int, paint: Paint) {
        System.currentTimeMillis()
        val realText = text ?: ""
        canvas.save()
        paint.getFontMetricsInt(fontMetrics) // 每次进入draw时，fontMetrics可能会被复写，所以每次获取时重新赋值一次
        val textHeight = fontMetrics.descent - fontMetrics.ascent
        // Centers on the line box, offset by top so the drawable sits within the line being
        // drawn on every line of the layout.
        val centerY = top + ((bottom - top) / 2.toFloat())
        canvas.translate(x + iconLeftPadding,
            centerY - iconDrawable.bounds.height() / 2)
        iconDrawable.draw(canvas)
        canvas.restore()

        // Styles are applied after the drawable is drawn, so they change only the text, and they
        // change the paint passed in.
        if(paint is TextPaint) {
            spans?.forEach { span ->
                if(span !is PaddedDrawableSpan) {
                    span.updateDrawState(paint)
                }
            }
        }

        // Example: top 100 and bottom 160 give centerY 130; textHeight 35 halves to 17 by integer
        // division; with descent 7 the baseline is 130 + 17 - 7 = 140, so the text box is centered
        // on the line.
        canvas.drawText(realText, start, end, x + iconLeftPadding + startMargin,
            centerY + textHeight / 2 - fontMetrics.descent, paint)
    }

    override fun chooseHeight(text: CharSequence?,
                              start: Int, end: Int, spanstartv: Int, lineHeight: Int,
                              fm: Paint.FontMetricsInt) {

        if (text !is Spanned) return
        val iconSpanStart = text.getSpanStart(this)
        val iconSpanEnd = text.getSpanEnd(this)

        if (!boundsCalculated) {
            cachedTop = fm.top
            cachedAscent = fm.ascent
            cachedDescent = fm.descent
            cachedBottom = fm.bottom
            boundsCalculated = true
        }

        if (start <= iconSpanStart
            && iconSpanStart <= end
            && start <= iconSpanEnd
            && iconSpanEnd <= end
            && iconSpanEnd > iconSpanStart
            && (topMargin > 0 || bottomMargin > 0)
        ) {
            fm.ascent -= topMargin
            fm.top -= topMargin
            fm.descent += bottomMargin
            fm.bottom += bottomMargin
        }
    }

    companion object SpanFactory {

        fun createStrokedDrawable(strokeWidth: Int,
                                  strokeColor: Int,
                                  leftTopRadius: Float,
                                  rightTopRadius: Float,
                                  rightBottomRadius: Float,
                                  leftBottomRadius: Float): PaddedDrawableSpan {
            val strokedDrawable = GradientDrawable()
            strokedDrawable.setStroke(strokeWidth, strokeColor)
            // GradientDrawable takes an x and y radius per corner, in the order top-left,
            // top-right, bottom-right, bottom-left.
            strokedDrawable.cornerRadii = floatArrayOf(leftTopRadius, leftTopRadius,
                rightTopRadius, rightTopRadius,
                rightBottomRadius, rightBottomRadius,
                leftBottomRadius, leftBottomRadius)

            return PaddedDrawableSpan(strokedDrawable)
        }

        fun createGradientDrawable(colors: IntArray,
                                   orientation: GradientDrawable.Orientation,
                                   leftTopRadius: Float,
                                   rightTopRadius: Float,
                                   rightBottomRadius: Float,
                                   leftBottomRadius: Float) :PaddedDrawableSpan {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.cornerRadii = floatArrayOf(leftTopRadius, leftTopRadius,
                rightTopRadius, rightTopRadius,
                rightBottomRadius, rightBottomRadius,
                leftBottomRadius, leftBottomRadius)
            gradientDrawable.colors = colors
            gradientDrawable.orientation = orientation
            return PaddedDrawableSpan(gradientDrawable)
        }
    }
}
