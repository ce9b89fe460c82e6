/*
 * Draws a spinner of lineCount rounded spokes around the center, colored along a gradient from
 * startColor to endColor. After the XML attributes are read and the colors array is filled, a
 * ValueAnimator started from the constructor counts frameIndex from lineCount to 0 every 900 ms.
 * Each change triggers a redraw, so the gradient appears to turn. Detaching releases a running
 * animator and flags a restart for the next attach.
 */
package com.cytavel.ui.partiaload

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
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

class HMUIChrysanthemumView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr) {


    private val TAG = "HMUIChrysanthemumView"

    private var startColor : Int = Color.parseColor("#FFBCC4CC")
    private var endColor : Int = Color.parseColor("#00BCC4CC")
    /**
     * Must be at least 1, since it divides the size, the rotation step and the gradient fractions.
     */
    private var lineCount : Int = 12
    private var lineWidth : Int = 0
    private var measuredWidth : Int = 0
    private var measuredHeight : Int = 0
    private var lineLength : Int = 0
    private lateinit var bgPaint : Paint
    /**
     * One color per spoke: entry k is the gradient at fraction (lineCount - k) / lineCount, so
     * entry 0 is endColor.
     */
    private lateinit var colors: Array<Int?>

    /**
     * 旋转的位置
     */
    private var frameIndex : Int = 0

    private var animator: ValueAnimator? = null
    private var animating = false
    private var resumeOnAttach = false

    /**
     * Attributes must be read first, because lineCount sizes the colors array and sets the
     * animator's range.
     */
    init {
        readAttributes(context, attrs)
        initPaint()
        initColors()
        startAnimation(900)
    }

    private fun initColors() {
        val color = ArgbEvaluator()
        var index = lineCount
        colors = arrayOfNulls(index)
        while (index >= 1) {
            var fraction = (index--).toFloat() / lineCount
            // With 12 lines, the first pass uses fraction 12/12 and fills colors[0], and the last
            // uses 1/12 and fills colors[11], one step short of startColor.
            colors[lineCount - index -1] = color.evaluate(fraction, startColor, endColor) as Int
        }
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val types = context.obtainStyledAttributes(attrs, R.styleable.HMUIChrysanthemumView)
        startColor = types.getColor(R.styleable.HMUIChrysanthemumView_startColor, startColor)
        endColor = types.getColor(R.styleable.HMUIChrysanthemumView_endColor, endColor)
        lineCount = types.getInt(R.styleable.HMUIChrysanthemumView_lineCount, lineCount)

        types.recycle()
    }


    private fun initPaint() {
        bgPaint = Paint()
        bgPaint.isAntiAlias = true
        bgPaint.strokeJoin = Paint.Join.ROUND
        bgPaint.strokeCap = Paint.Cap.ROUND
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //测量尺寸，未指定尺寸时默认24dp
        measuredWidth = measureSize(dpToPx(context, 24f), widthMeasureSpec)
        measuredHeight = measureSize(dpToPx(context, 24f), heightMeasureSpec)
        //取最小边长度
        measuredHeight = Math.min(measuredWidth,
            measuredHeight)
        // Forces a square. For example, EXACTLY 100 wide and AT_MOST 60 tall at density 3 give 100
        // and min(72, 60) = 60, so both sides become 60, with lineLength 10 and lineWidth 5.
        measuredWidth = Math.min(measuredWidth, measuredHeight)
        //计算线长度以及笔的宽度
        lineLength = measuredWidth / 6
        lineWidth = measuredWidth / lineCount
        bgPaint.strokeWidth = lineWidth.toFloat()
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    private fun measureSize(defaultSize: Int, measureSpec: Int): Int {
        var result: Int = defaultSize
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize)
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        }
        return result
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = measuredWidth / 2f
        // Rotating once before the loop puts spoke i at (i + 1) steps of 360 / lineCount degrees;
        // the pivot uses centerX for y as well because the view is square.
        canvas.rotate(360f / lineCount, centerX, centerX)
        for (i in 0 until lineCount) {
            // Offsetting the color index by frameIndex shifts the gradient one spoke per animation
            // step; frameIndex lineCount and 0 give the same colors.
            val nextFrameIndex = (frameIndex + i) % lineCount
            bgPaint.color = colors[nextFrameIndex]!!
            // Starting half a stroke width below the top keeps the round cap inside the view.
            canvas.drawLine(centerX, lineWidth / 2f, centerX, lineWidth / 2f + lineLength, bgPaint)
            canvas.rotate(360f / lineCount, centerX, centerX)
        }
    }

    /**
     * 创建并启动循环旋转动画
     */
    private fun startAnimation(duration: Int) {
        if (animator == null) {
            // Counts lineCount down to 0 linearly, so with 12 lines and 900 ms each value lasts
            // about 75 ms before the cycle repeats.
            animator = ValueAnimator.ofInt(lineCount, 0).also {
                it.duration = duration.toLong()
                it.setTarget(0)
                it.repeatCount = ValueAnimator.INFINITE
                it.interpolator = LinearInterpolator()

                it.addUpdateListener { animator ->
                    if (this.frameIndex != animator.animatedValue as Int) {
                        this.frameIndex = animator.animatedValue as Int
                        Log.i(TAG, "--> invalidate")
                        invalidate()
                    }
                }
            }
        }
        animator!!.start()
        animating = true
    }

    //停止动画，需要设置标识
    fun stopAnimation() {
        // Clearing this means a spinner stopped while detached is not restarted by the next
        // attach; the animator object itself is kept.
        resumeOnAttach = false
        animator?.apply {
            removeAllListeners()
            cancel()
            animating = false
        }
    }

    private fun isAnimating(): Boolean = animating

    /**
     * Drops the animator reference, so the next startAnimation builds a new one.
     */
    private fun releaseAnimator() {
        animator?.apply {
            removeAllListeners()
            cancel()
            animator = null
            animating = false
        }
    }

    fun onReset() {
    }

    fun dpToPx(context: Context, dpValue: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,  context.resources.displayMetrics).toInt()
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only a running spinner is marked for restart; a stopped one stays stopped after
        // reattaching.
        if (isAnimating()) {
            releaseAnimator();
            resumeOnAttach = true
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeOnAttach) {
            resumeOnAttach = false
            startAnimation(900)
        }
    }
}
