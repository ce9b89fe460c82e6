/*
 * Draws a scanning overlay: a tinted full-view mask that fades in, a grid band that sweeps down
 * the view in repeating rounds, a centred hint label and, once results are supplied, a pulsing
 * marker bitmap over each result's rectangle. Drawing is driven from onDraw, which starts
 * animators on demand; their update listeners change matrices or paint alpha and call invalidate,
 * so each redraw either continues an animation or starts the next one. Result rectangles are read
 * as coordinates in a 1080×1920 space and scaled to the view's size. Callers turn on
 * drawLaserEnable, then showResults and clearResults switch between the sweep and the markers,
 * while taps on one of several results go to resultClickListener.
 */
package com.cytavel.helloscan.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.cytavel.helloscan.R
import com.cytavel.helloscan.ScanResult
import com.cytavel.helloscan.ScanResultClickListener

class HelloScanViewFinder(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    companion object {
        // 最大alpha值
        private const val MAX_ALPHA = 255

        // 扫描速度：每1050px用时1.8s
        private const val SCAN_DISTANCE_UNIT = 1050
        /**
         * A sweep over 1050 px takes 1800 ms, so 2100 px takes 3600 ms; short sweeps are held to
         * MIN_SCAN_DURATION.
         */
        private const val SCAN_DURATION_PER_UNIT = 1800L
        private const val MIN_SCAN_DURATION = 1200L

        // 隐现动画时长 200ms
        private const val FADE_DURATION = 200L

        /**
         * Size of the coordinate space that result rectangles use; onDraw divides the view size by
         * these values to get screenScaleX and screenScaleY.
         */
        private const val DESIGN_WIDTH = 1080f
        private const val DESIGN_HEIGHT = 1920f

        // 背景隐现动画时长
        private const val BG_FADE_DURATION = 40L
        // 背景最大alpha值 30%
        private const val BG_MAX_ALPHA = 77

    }

    var resultClickListener: ScanResultClickListener? = null

    /**
     * Gates all drawing: while false, onDraw draws nothing and starts no animation.
     */
    var drawLaserEnable = false

    private val maskPaint = Paint().apply { isAntiAlias = true }

    /**
     * Shared by the scan grid, which fades its alpha between 0 and 100, and the result markers,
     * which reset it to 255.
     */
    private val gridPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        alpha = MAX_ALPHA
    }

    private val gridMatrix = Matrix()
    private val gridBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.scan_grid_bg_new_zip)

    private val labelPaint = Paint().apply { isAntiAlias = true }

    private val scanInterpolator = AccelerateDecelerateInterpolator()

    private var scanAnimatorSet: AnimatorSet? = null

    /**
     * Zero means not yet computed; drawScanLine fills it from the view height on the first sweep
     * and keeps it after that.
     */
    private var scanEndY = 0f
    private val gridMarginX: Float
    private val scanStartY: Float

    private val labelBottomMargin: Float

    private val gridHeight: Float

    private var showLabel = false

    private var resultBitmap: Bitmap? = null
    private var pulseAnimator: ValueAnimator? = null
    /**
     * One matrix per result index, written by the pulse animator and read by drawResults when it
     * draws each marker.
     */
    private val resultMatrices = ArrayList<Matrix>()
    private var results: List<ScanResult>? = null

    private var resultWidth = 0f
    private var resultHeight = 0f
    private var resultScaleX = 0f
    private var resultScaleY = 0f

    // 屏幕缩放比例
    private var screenScaleX = 1f
    /**
     * 1f marks "not yet computed"; onDraw replaces both values once from the view size, e.g. a
     * 720×1280 view gives 0.667 for each.
     */
    private var screenScaleY = 1f

    // 背景最终颜色（带原始alpha）
    private var fullBgColor: Int = 0

    /**
     * bgFadeStarted keeps the fade from starting twice; bgFadeDone switches drawBackground to the
     * final colour.
     */
    private var bgFadeDone = false
    private var bgFadeStarted = false

    private var labelTextColor: Int= 0
    private  var labelText: String?=null
    private var labelTextSize:Float  = 0f

    init {
        // Without attributes, the colours stay 0, the text stays null and the size stays 0, so no
        // label is drawn.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.HelloScanViewFinder)
            // The default alpha 0x4D equals BG_MAX_ALPHA (77), so the end of the fade matches the
            // final colour.
            fullBgColor = typedArray.getColor(R.styleable.HelloScanViewFinder_scan_full_bg_color, 0x4D000000)
            labelTextColor = typedArray.getColor(R.styleable.HelloScanViewFinder_scan_label_text_color, 0x90FFFFFF.toInt())
            labelText = typedArray.getString(R.styleable.HelloScanViewFinder_scan_label_text)
            // 将sp值转换为px值
            labelTextSize = typedArray.getDimensionPixelSize(R.styleable.HelloScanViewFinder_scan_label_text_size, 39).toFloat()
            typedArray.recycle()
        }
        gridMarginX = context.dpToPx(1f)
        // 扫描线起始位置
        scanStartY = context.dpToPx(44f)
        labelBottomMargin = context.dpToPx(204f)
        gridHeight = context.dpToPx(120f)
    }

    private fun Context.dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
    }

    override fun onDraw(canvas: Canvas) {
        if (!drawLaserEnable) {
            return
        }

        val width = width
        val height = height

        // Runs only while both factors are still 1f, so the scale is fixed by the size seen on the
        // first drawn frame.
        if (screenScaleX == 1f && screenScaleY == 1f) {
            screenScaleX = width / DESIGN_WIDTH
            screenScaleY = height / DESIGN_HEIGHT
        }

        drawBackground(canvas, width, height)
        //进行扫码或仅仅是进行雷达扫描
        if (resultBitmap != null) {
            drawResults(canvas)
        } else {
            drawScanLine(canvas)
        }

        // The label is always shown during the sweep; over results it is shown only after
        // setLabel(..., true).
        if (showLabel || resultBitmap==null) {
            drawLabel(canvas, width)
        }
    }

    /**
     * 绘制背景层
     */
    private fun drawBackground(canvas: Canvas, width: Int, height: Int) {
        val bgColor = fullBgColor
        // The first call starts the fade and draws with whatever colour maskPaint holds; later
        // frames take the colour from the fade listener until it ends, then the full configured
        // colour with its own alpha.
        if (!bgFadeDone) {
            if (!bgFadeStarted) {
                bgFadeStarted = true
                startBgFade(bgColor, canvas, width, height)
            }
        } else {
            maskPaint.color = bgColor
        }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)
    }

    /**
     * 背景从0到30%的alpha变化
     */
    private fun startBgFade(bgColor: Int, canvas: Canvas, width: Int, height: Int) {
        // The fade keeps the red, green and blue of bgColor and only moves alpha from 0 to 77 over
        // 40 ms, invalidating on each step.
        val bgAlphaAnim = ValueAnimator.ofInt(0, BG_MAX_ALPHA).apply {
            duration = BG_FADE_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animator ->
                val alphaValue = animator.animatedValue.toString().toInt()
                maskPaint.color = Color.argb(
                    alphaValue,
                    Color.red(bgColor),
                    Color.green(bgColor),
                    Color.blue(bgColor)
                )
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    bgFadeDone = true
                }
            })
        }
        bgAlphaAnim.start()
    }

    /**
     * 绘制扫描线
     */
    private fun drawScanLine(canvas: Canvas) {
        // 正在扫描时：绘制grid
        if (scanAnimatorSet?.isRunning == true) {
            // Returning here keeps the running round from being restarted; the round's update
            // listener moves gridMatrix and invalidates, which brings control back to this branch.
            canvas.drawBitmap(gridBitmap, gridMatrix, gridPaint)
            return
        }
        // 未在扫描时：计算终点并启动动画
        if (scanEndY == 0f) {
            // The sweep ends above the label area: the view height minus 204 dp, 30 dp and the 120
            // dp grid height.
            scanEndY = height.toFloat() - (labelBottomMargin + context.dpToPx(30f) + gridHeight)
        }

        val scanAnimator = ValueAnimator.ofFloat(scanStartY, scanEndY).apply {
            // Distance scaled by 1800/1050 ms per px: a 1400 px sweep gives 2400 ms, while 500 px
            // gives about 857 ms and is raised to 1200 ms.
            duration = ((scanEndY - scanStartY) / SCAN_DISTANCE_UNIT * SCAN_DURATION_PER_UNIT).takeIf { it > MIN_SCAN_DURATION }?.toLong() ?: MIN_SCAN_DURATION
            interpolator = scanInterpolator
            addUpdateListener { animator ->
                val animatedValue = animator.animatedValue as Float
                val gridWidth = gridBitmap.width.toFloat()
                val gridHeightValue = gridBitmap.height.toFloat()
                // 基于View宽度计算目标宽度
                val targetWidth = width - gridMarginX * 2
                gridMatrix.reset()
                // 缩放bitmap以适配大小
                gridMatrix.setScale(targetWidth / gridWidth, gridHeight / gridHeightValue)
                gridMatrix.postTranslate(gridMarginX, animatedValue)
                invalidate()
            }
        }
        val alphaAnimIn = ValueAnimator.ofInt(0, 100).apply {
            duration = FADE_DURATION
            addUpdateListener { gridPaint.alpha = it.animatedValue as Int }
        }
        val alphaAnimOut = ValueAnimator.ofInt(100, 0).apply {
            duration = FADE_DURATION
            // Fading out starts 400 ms before the sweep ends, so with a 2400 ms sweep it runs from
            // 2000 to 2200 ms and the grid is invisible for the last 200 ms.
            startDelay = scanAnimator.duration - FADE_DURATION * 2
            addUpdateListener { gridPaint.alpha = it.animatedValue as Int }
        }
        // A new set is made for each round, so only these fresh animators run in it.
        scanAnimatorSet = AnimatorSet()
        scanAnimatorSet?.let {
            it.play(scanAnimator).with(alphaAnimIn).with(alphaAnimOut)
            it.start()
        }
    }

    /**
     * 绘制中部文本提示
     */
    private fun drawLabel(canvas: Canvas, width: Int) {
        labelPaint.textAlign = Paint.Align.CENTER
        labelPaint.color = labelTextColor
        labelPaint.textSize = labelTextSize
        val x = width / 2f
        // The text baseline sits 204 dp above the bottom of the view, centred horizontally.
        val y = height - labelBottomMargin
        labelText?.let { canvas.drawText(it, x, y, labelPaint) }
    }
    private fun drawResults(canvas: Canvas) {
        gridPaint.alpha = 255
        val resultList = results ?: return
        // While the pulse runs, each result with a matching matrix is drawn; when it is not
        // running, one new matrix is appended per result so the pulse has entries to write into.
        resultList.forEachIndexed { index, _ ->
            if (pulseAnimator?.isRunning == true) {
                if (resultBitmap != null && resultMatrices.size > index) {
                    canvas.drawBitmap(resultBitmap!!, resultMatrices[index], gridPaint)
                }
            } else {
                resultMatrices.add(Matrix())
            }
        }
        pulseAnimator?.let {
            // A running pulse keeps going, and nothing is started without a bitmap; otherwise a
            // new pulse replaces any cancelled one.
            if (it.isRunning || resultBitmap == null) return
        }

        // 执行脉冲动画
        pulseAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
            duration = 400
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener { animation ->
                val scale = animation.animatedValue as Float
                for (index in resultMatrices.indices) {
                    val currentResults = results
                    if (!currentResults.isNullOrEmpty() && currentResults.size > index) {
                        currentResults[index].rect?.let {
                            // 将设计稿坐标转换为屏幕坐标
                            val centerX = (it.left + it.right).toScreenX() / 2f
                            val centerY = (it.top + it.bottom).toScreenY() / 2f

                            val matrix = resultMatrices[index].apply { reset() }
                            val bitmap = resultBitmap ?: return@let
                            // 设置为Rect中心
                            matrix.setTranslate(centerX - bitmap.width / 2f, centerY - bitmap.height / 2f)
                            matrix.postScale(
                                resultScaleX * scale,
                                resultScaleY * scale,
                                centerX,
                                centerY
                            )
                        }
                    }
                }
                invalidate()
            }
        }
        pulseAnimator?.start()
    }

    private fun Int.toScreenX(): Float = this * screenScaleX
    private fun Int.toScreenY(): Float = this * screenScaleY

    /**
     * width and height are in dp; the scale factors map the bitmap to that size, e.g. 40 dp at
     * density 3 is 120 px, so a 60 px bitmap gets 2.0, pulsing up to 2.2.
     */
    fun showResults(bitmap: Bitmap?, width: Float, height: Float, resultList: List<ScanResult>?) {
        resultBitmap = bitmap
        results = resultList
        resultWidth = context.dpToPx(width)
        resultHeight = context.dpToPx(height)
        // With a null bitmap the previous scale factors are kept, and onDraw falls back to the
        // scan line.
        if (bitmap != null) {
            resultScaleX = resultWidth / bitmap.width
            resultScaleY = resultHeight / bitmap.height
        }
        invalidate()
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            val x = (it.x)
            val y = (it.y)
            // Both DOWN and UP on a result are consumed so the gesture stays here, but only UP
            // fires the listener.
            if (it.action == MotionEvent.ACTION_DOWN || it.action == MotionEvent.ACTION_UP) {
                if (handleResultTouch(x, y, it.action == MotionEvent.ACTION_UP)) {
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    private fun handleResultTouch(x: Float, y: Float, isClick: Boolean): Boolean {
        results?.run {
            // With zero or one result, touches are not handled here and go to the normal View
            // dispatch.
            if (size > 1) {
                // 拦截多于1个结果的点击事件
                forEach { result ->
                    result.rect?.let {
                        val top = it.top
                        val bottom = it.bottom
                        val left = it.left
                        val right = it.right
                        // 判断是否在Rect范围内
                        if (y in top.toScreenY()..bottom.toScreenY() &&
                            x in left.toScreenX()..right.toScreenX()
                        ) {
                            if (isClick) {
                                resultClickListener?.onValue(result.value.orEmpty())
                            }
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Cancelling does not stop redraws: a later onDraw without results finds the sweep not running
     * and starts a new round, and one with results starts a new pulse.
     */
    fun stopAnimations() {
        pulseAnimator?.cancel()
        scanAnimatorSet?.cancel()
    }

    fun onScanFinished() {
    }

    /**
     * Clearing the bitmap makes the next onDraw show the sweep and the label again.
     */
    fun clearResults() {
        resultBitmap = null
        results = null
        resultWidth = 0f
        resultHeight = 0f
        resultMatrices.clear()
        pulseAnimator?.cancel()
        invalidate()
    }

    /**
     * postInvalidate lets this be called from any thread; hiding the label does not request a
     * redraw and takes effect on the next one.
     */
    fun setLabel(labelStr: String?, visible: Boolean) {
        labelText = labelStr
        showLabel = visible
        if (visible) {
            postInvalidate()
        }
    }
}
