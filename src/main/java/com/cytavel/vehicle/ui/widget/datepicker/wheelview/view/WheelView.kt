/*
 * Draws a column of adapter items and turns vertical drags into changes of currentItem. onDraw
 * lays the rows out from the middle using itemHeight and the drag remainder scrollOffset.
 * onTouchEvent adds the drag distance to scrollOffset; each time it passes half a row, moveBy
 * steps currentItem and one row height is taken off. On release the remainder is dropped and
 * onItemSelected posts the new index to the listener. Text sizes and line spacing feed itemHeight,
 * which sets the measured height.
 */
package com.cytavel.vehicle.ui.widget.datepicker.wheelview.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.cytavel.vehicle.ui.widget.datepicker.wheelview.adapter.WheelAdapter
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A vertical wheel of text items: the item in the middle row is the selected one. Dragging turns
 * the wheel row by row; on release it settles on the nearest row and tells the listener.
 */
class WheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var adapter: WheelAdapter<*>? = null
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    /**
     * Setting the item from code centres it with no leftover drag and does not tell the listener.
     */
    var currentItem: Int = 0
        set(value) {
            field = value
            scrollOffset = 0f
            invalidate()
        }

    private var cyclic = false
    private var lineSpacingMultiplier = 1.6f
    private var visibleCount = 5
    private var alphaGradient = false
    private var onItemSelectedListener: ((Int) -> Unit)? = null
    /**
     * The pixel distance the rows are drawn from their rest position. It is held within half a row
     * of zero while the wheel can still move.
     */
    private var scrollOffset = 0f
    private var lastTouchY = 0f
    /**
     * Only a drag, not a plain tap, makes the release settle and report a selection.
     */
    private var dragged = false

    private val outPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFA8A8A8.toInt()
        textAlign = Paint.Align.CENTER
        textSize = sp(15f)
    }
    private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF2A2A2A.toInt()
        textAlign = Paint.Align.CENTER
        textSize = sp(16f)
    }
    private val dividerPaint = Paint().apply {
        color = 0xFFD5D5D5.toInt()
        strokeWidth = 1f
    }

    private fun sp(value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

    /**
     * Row height in pixels is the larger text size times the spacing multiplier. For example, a 16
     * sp middle row at density 1 with multiplier 1.6 gives 25.6 px.
     */
    private val itemHeight: Float
        get() = maxOf(centerPaint.textSize, outPaint.textSize) * lineSpacingMultiplier

    fun setCyclic(cyclic: Boolean) {
        this.cyclic = cyclic
        invalidate()
    }

    fun setLineSpacingMultiplier(multiplier: Float) {
        // A zero or negative multiplier is ignored. The layout is redone because itemHeight sets
        // the view's height.
        if (multiplier > 0f) lineSpacingMultiplier = multiplier
        requestLayout()
    }

    /** Size of the rows around the middle one, in sp. */
    fun setTextSize(size: Float) {
        if (size > 0f) outPaint.textSize = sp(size)
        requestLayout()
    }

    /** Size of the middle row, in sp. */
    fun setCenterTextSize(size: Float) {
        if (size > 0f) centerPaint.textSize = sp(size)
        requestLayout()
    }

    /** Rows fade the further they are from the middle. */
    fun setAlphaGradient(enabled: Boolean) {
        alphaGradient = enabled
        invalidate()
    }

    fun setTextColorCenter(color: Int) {
        centerPaint.color = color
        invalidate()
    }

    fun setTextStyleCenter(typeface: Typeface) {
        centerPaint.typeface = typeface
        invalidate()
    }

    fun setDividerColor(color: Int) {
        dividerPaint.color = color
        invalidate()
    }

    /** How many rows show; an even count gets one more so that one row is in the middle. */
    fun setItemsVisibleCount(count: Int) {
        visibleCount = if (count % 2 == 0) count + 1 else count
        requestLayout()
    }

    fun setOnItemSelectedListener(listener: (Int) -> Unit) {
        onItemSelectedListener = listener
    }

    /**
     * Tells the listener, on the next turn of the main loop, which row is selected then: a listener
     * that turns another wheel finishes its own work before that wheel's listener runs.
     */
    fun onItemSelected() {
        if (onItemSelectedListener == null) return
        // currentItem is read when the posted block runs, not when it is posted.
        post { onItemSelectedListener?.invoke(currentItem) }
    }

    private val count: Int get() = adapter?.itemCount ?: 0

    /** The item index shown [offset] rows from the middle, or -1 for an empty row. */
    private fun indexAt(offset: Int): Int {
        val n = count
        // With no adapter or no items, every row is empty.
        if (n == 0) return -1
        val index = currentItem + offset
        return when {
            // Negative positions wrap too: with 10 items, currentItem 0 and offset -2, the result
            // is (-2 % 10 + 10) % 10 = 8.
            cyclic -> ((index % n) + n) % n
            index in 0 until n -> index
            else -> -1
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Five rows of 25.6 px ask for 128 px, which the parent's constraints can still override
        // through resolveSize.
        val height = (itemHeight * visibleCount).roundToInt()
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f
        val half = itemHeight / 2f
        canvas.drawLine(0f, centerY - half, width.toFloat(), centerY - half, dividerPaint)
        canvas.drawLine(0f, centerY + half, width.toFloat(), centerY + half, dividerPaint)
        // One extra row is drawn above and below the visible ones, so a row sliding in during a
        // drag is already there: five visible rows draw offsets -3 to 3.
        val rows = visibleCount / 2 + 1
        for (offset in -rows..rows) {
            val index = indexAt(offset)
            if (index < 0) continue
            val text = adapter?.getItem(index)?.toString() ?: continue
            val rowY = centerY + offset * itemHeight + scrollOffset
            val paint = if (offset == 0) centerPaint else outPaint
            // All rows share the paints, so the alpha is saved here and restored after each row is
            // drawn.
            val alpha = paint.alpha
            if (alphaGradient && offset != 0) {
                // Alpha falls with distance from the middle. At height 128 and row height 25.6,
                // the row two below rests 51.2 px away and gets 255 × (1 − 51.2 / 89.6) ≈ 109.
                paint.alpha = (255 * (1f - abs(rowY - centerY) / (centerY + itemHeight))).toInt().coerceIn(0, 255)
            }
            // ascent is negative, so subtracting the mean of descent and ascent puts the text's
            // visual centre on rowY.
            val baseline = rowY - (paint.descent() + paint.ascent()) / 2f
            canvas.drawText(text, width / 2f, baseline, paint)
            paint.alpha = alpha
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With nothing to show, the touch is refused and goes to the views underneath.
        if (count == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = event.y
                dragged = false
                // Stops a scrolling parent from taking over the vertical drag; this is released
                // again on up or cancel.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                scrollOffset += event.y - lastTouchY
                lastTouchY = event.y
                dragged = true
                // Moving a whole row down shows the previous item in the middle, and up the next.
                while (scrollOffset >= itemHeight / 2f && canMove(-1)) {
                    scrollOffset -= itemHeight
                    moveBy(-1)
                }
                // An upward drag does the reverse and moves to the next item.
                while (scrollOffset <= -itemHeight / 2f && canMove(1)) {
                    scrollOffset += itemHeight
                    moveBy(1)
                }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragged) {
                    // The wheel snaps to whichever row is in the middle now, without animation.
                    scrollOffset = 0f
                    invalidate()
                    onItemSelected()
                }
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return true
    }

    /**
     * A cyclic wheel can always move; otherwise the step must land on an index inside the
     * adapter's range.
     */
    private fun canMove(step: Int) = cyclic || (currentItem + step) in 0 until count

    private fun moveBy(step: Int) {
        val n = count
        val next = currentItem + step
        // The currentItem setter clears scrollOffset, so the drag remainder is saved here and put
        // back after the step.
        val offset = scrollOffset
        currentItem = if (cyclic) ((next % n) + n) % n else next
        scrollOffset = offset
    }
}
