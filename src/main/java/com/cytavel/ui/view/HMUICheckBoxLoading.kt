/*
 * Draws a spinner of lineCount rounded strokes around the centre of a fixed 16dp square, and makes
 * it turn by shifting which color each stroke takes. The constructor reads attributes, builds the
 * paint and a fading color table, then starts an endless ValueAnimator. The animator's update
 * listener sets highlightIndex and invalidates, and onDraw reads that index. Detaching while
 * animating cancels and drops the animator, so reattaching builds a new one.
 */
package com.cytavel.ui.view

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator

import com.cytavel.ui.R

import kotlin.math.min

class HMUICheckBoxLoading : View {
    private val TAG = "HMUIChrysanthemumView"
    private var strokeWidth = 0
    private var startColor = Color.parseColor("#FFBCC4CC")
    private var endColor = Color.parseColor("#00BCC4CC")
    private var width = 0
    private var height = 0
    private var lineLength = 0
    private var lineCount = 12
    private lateinit var mBgPaint: Paint
    private lateinit var mColors: Array<Int?>
    private var animating: Boolean = false
    private var highlightIndex = 0
    private var animator: ValueAnimator? = null
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Attributes must be read first, since lineCount sizes the color table and the animator's
     * range.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs)
        initPaint()
        initColors()
        startAnimation(900)

    }
    private fun initColors() {
        val evaluator = ArgbEvaluator()
        mColors = arrayOfNulls(lineCount)
        var i = lineCount
        while (i >= 1) {
            val index = lineCount - i
            // With 12 lines, index 0 gets fraction 12/12, pure endColor, and index 11 gets 1/12,
            // almost startColor, so the table fades across the ring.
            val fraction = i.toFloat() / lineCount.toFloat()
            mColors[index] = evaluator.evaluate(fraction, startColor, endColor) as Int?
            --i
        }
    }
    private fun readAttributes(context: Context?, attrs: AttributeSet?) {
        val a = context!!.obtainStyledAttributes(attrs, R.styleable.HMUIChrysanthemumView)
        startColor = a.getColor(R.styleable.HMUIChrysanthemumView_startColor, startColor)
        endColor = a.getColor(R.styleable.HMUIChrysanthemumView_endColor, endColor)
        lineCount = a.getInt(R.styleable.HMUIChrysanthemumView_lineCount, lineCount)
        a.recycle()
    }
    private fun initPaint() {
        mBgPaint = Paint()
        mBgPaint.isAntiAlias = true
        mBgPaint.strokeJoin = Paint.Join.ROUND
        mBgPaint.strokeCap = Paint.Cap.ROUND
    }


    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The measure specs are ignored, and the view is always a 16dp square. At density 2 that
        // is 32px, giving lineLength 32/6 = 5 and strokeWidth 32/12 = 2.
        width = dpToPx(context, 16f)
        height = dpToPx(context, 16f)
        width = min(width, height).also { height = it }
        width = min(width, height)
        lineLength = width / 6
        strokeWidth = width / lineCount
        mBgPaint.strokeWidth = strokeWidth.toFloat()
        setMeasuredDimension(width, height)
    }
    private fun resolveMeasuredSize(defaultSize: Int, measureSpec: Int): Int {
        val specMode = View.MeasureSpec.getMode(measureSpec)
        val specSize = View.MeasureSpec.getSize(measureSpec)
        return if (specMode == View.MeasureSpec.AT_MOST || specMode == View.MeasureSpec.EXACTLY) specSize else defaultSize
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val center = (width / 2f)
        // Positive degrees turn clockwise, so the first stroke is drawn one step past the top.
        canvas.rotate(360f / lineCount, center, center)
        var j = 0
        val toDegrees = 360f / lineCount
        var l: Int = lineCount
        if (l <= 0) return
        var i = highlightIndex
        while (true) {
            // The animator starts at lineCount, so highlightIndex can equal lineCount and the
            // modulo wraps it to 0. The guard above keeps this modulo from running with zero
            // lines.
            val index = i % lineCount
            mBgPaint.color = this.mColors[index]!!
            // Starting half a stroke below the top keeps the round cap inside the view.
            canvas.drawLine(center, strokeWidth / 2f, center, strokeWidth / 2f + lineLength, mBgPaint)
            canvas.rotate(toDegrees, center, center)
            if (++j >= l) return
            ++i
        }
    }
    private fun startAnimation(duration: Int) {
        if (animator == null) {
            // Counts lineCount down to 0 every cycle, so the colors step one stroke per value.
            animator = ValueAnimator.ofInt(lineCount, 0)
            animator!!.apply {
                //设置动画的执行时间
                setDuration(duration.toLong())
                //设置动画执行目标
                setTarget(0)
                //动画重复次数-1即是一直执行动画
                repeatCount = ValueAnimator.INFINITE
                //动画执行插值器
                interpolator = LinearInterpolator()
                addUpdateListener {
                    // Redraws only when the int value changes, so a cycle causes at most lineCount
                    // + 1 invalidations rather than one per frame.
                    if (highlightIndex != it.animatedValue as Int) {
                        highlightIndex = it.animatedValue as Int
                        Log.i(TAG, "--> invalidate")
                        invalidate()
                    }
                }
            }
        }
        animator!!.start()
        animating = true
    }
    /**
     * Keeps the animator object and clears animating. As a result onAttachedToWindow, which only
     * checks for null, does not restart it, and onDetachedFromWindow leaves it alone.
     */
    fun stopAnimation() {
        animator?.let {
            it.removeAllListeners()
            it.cancel()
            animating = false
        }
    }

    private val isAnimating: Boolean
        get() = animating

    /**
     * Unlike stopAnimation, this drops the animator, so the next attach creates and starts a fresh
     * one.
     */
    private fun cancelAnimation() {
        animator?.let {
            it.removeAllListeners()
            it.cancel()
            animator = null
            animating = false
        }
    }
    fun dpToPx(context: Context, dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()).toInt()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The animator is only dropped when the view was detached while animating.
        if (animator == null) {
            startAnimation(900)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isAnimating) {
            cancelAnimation()
        }
    }
}
