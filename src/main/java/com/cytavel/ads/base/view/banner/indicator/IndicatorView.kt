/*
 * Draws one rounded mark per page in a row and paints the mark at currentIndex in the selected
 * colour. The pager drives it through setPageCount and onPageSelected. The setters change the
 * colours, the index or the mark size and then redraw or re-measure. Its size comes only from the
 * page count, mark size and spacing, and the params it offers place it at the bottom centre with a
 * 6 dp margin.
 */
package com.cytavel.ads.base.view.banner.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cytavel.ads.ext.DensityUtils

/**
 * Row of page marks drawn at the bottom centre of the banner; the selected page uses the selected
 * colour. Width and height of a mark are given in dp.
 */
class IndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), Indicator {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    /**
     * Both colours are ARGB ints. normalColor is black at low alpha, and selectedColor -1 is
     * opaque white.
     */
    private var normalColor = 0x33000000
    private var selectedColor = -1
    private var pageCount = 0
    private var currentIndex = 0
    /**
     * Mark sizes and spacing are stored in pixels. The dp setters convert through DensityUtils
     * before storing.
     */
    private var markWidth = DensityUtils.dpToPx(1.2f)
    private var markHeight = DensityUtils.dpToPx(8f)
    private var spacing = DensityUtils.dpToPx(4f)

    override val view: View
        get() = this

    /**
     * Every read builds a new FrameLayout.LayoutParams object.
     */
    override val params: ViewGroup.LayoutParams
        get() = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        ).apply { bottomMargin = DensityUtils.dpToPx(6) }

    fun setNormalColor(color: Int): IndicatorView = apply { normalColor = color; invalidate() }

    fun setSelectedColor(color: Int): IndicatorView = apply { selectedColor = color; invalidate() }

    /**
     * An index outside 0 until pageCount leaves every mark in the normal colour.
     */
    fun setCurrentIndex(index: Int): IndicatorView = apply { currentIndex = index; invalidate() }

    fun setIndicatorWidth(dp: Float) {
        markWidth = DensityUtils.dpToPx(dp)
        requestLayout()
    }

    fun setIndicatorHeight(dp: Float) {
        markHeight = DensityUtils.dpToPx(dp)
        requestLayout()
    }

    override fun setPageCount(count: Int) {
        pageCount = count
        // Resets the selection to the first page when the old index no longer exists, for example
        // index 3 after the count drops to 2.
        if (currentIndex >= count) currentIndex = 0
        requestLayout()
        invalidate()
    }

    /**
     * Scroll offsets are ignored, so the selected mark jumps on selection instead of sliding.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float) {}

    override fun onPageSelected(position: Int) {
        setCurrentIndex(position)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the measure specs. Example at density 2 with 3 pages: 2.4 px marks and 8 px
        // spacing give 3 × 2.4 + 2 × 8 = 23.2, truncated to 23 plus 1, which is 24 px wide and 17
        // px high. The extra pixel makes up for the truncated fraction.
        val width = if (pageCount <= 0) 0f else pageCount * markWidth + (pageCount - 1) * spacing
        setMeasuredDimension(width.toInt() + 1, markHeight.toInt() + 1)
    }

    override fun onDraw(canvas: Canvas) {
        // A corner radius of half the smaller side makes each mark a pill. Each mark's left edge
        // sits at i × (width + spacing).
        val radius = minOf(markWidth, markHeight) / 2
        for (i in 0 until pageCount) {
            val left = i * (markWidth + spacing)
            rect.set(left, 0f, left + markWidth, markHeight)
            paint.color = if (i == currentIndex) selectedColor else normalColor
            canvas.drawRoundRect(rect, radius, radius, paint)
        }
    }
}
