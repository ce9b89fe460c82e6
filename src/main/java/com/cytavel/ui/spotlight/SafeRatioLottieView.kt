/*
 * A SafeLottieAnimationView that sizes itself from a ratio and can clip its animation to rounded
 * corners. init reads the ratio, the screen-width fraction and the corner radius. When both ratios
 * are non-zero, the size is derived from the display width alone; otherwise the incoming measure
 * specs and the ratio decide. A positive radius creates the clip path and rectangle. onSizeChanged
 * keeps the rectangle equal to the bounds, and draw rebuilds the rounded path from it for each
 * frame.
 */
package com.cytavel.ui.spotlight

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import com.cytavel.ui.R

class SafeRatioLottieView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : SafeLottieAnimationView(context, attrs, defStyleAttr) {

    private var widthHeightRatio = 0f
    private var widthRatioBaseScreen = 0f
    /** 0代表不圆角 */
    private var cornerRadius = 0
    private var clipPath: Path? = null
    private var porterDuffPaint: Paint? = null
    private var clipRect: RectF?=null

    init {
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.HMUI_SafeRatioView)
        widthHeightRatio = typedArray.getFloat(R.styleable.HMUI_SafeRatioView_ratio, 0f)
        widthRatioBaseScreen = typedArray.getFloat(R.styleable.HMUI_SafeRatioView_widthRatioBaseScreen, 0f)
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.HMUI_SafeRatioView_cornerRadius, 0)
        if (cornerRadius > 0) {
            clipPath = Path()
            porterDuffPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            }
            clipRect = RectF()
        }
    }

    /**
     * super.onMeasure is never called, so the composition's own size has no effect on the measured
     * size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (widthRatioBaseScreen == 0f ||
                widthHeightRatio == 0f ||
                screenWidth(context) <= 0) {
            measureWithRatio(widthMeasureSpec, heightMeasureSpec)
        } else {
            measureByScreenWidth()
        }
    }

    private fun measureByScreenWidth() {
        // 按照屏幕宽度和预设的widthScreenRatio计算出宽度
        val measureWidth = screenWidth(context) * widthRatioBaseScreen
        // The height divides the width by widthHeightRatio, and both sizes are exact whatever the
        // parent asked for. Example: a 720 px screen with 0.5 gives a width of 360, and a ratio of
        // 2 gives a height of 180.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(measureWidth.toInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((measureWidth * 1.0f / widthHeightRatio).toInt(), MeasureSpec.EXACTLY)
        )
    }

    /**
     * There are three cases. An exact width with a non-zero ratio makes the height width times
     * ratio: 400 px at 0.75 gives 300. An exact height with a non-exact width makes the width
     * height divided by ratio: 300 px at 1.5 gives 200. Any other case keeps the width spec and
     * sets an exact height of width times ratio.
     */
    private fun measureWithRatio(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var realWidthMeasureSpec = widthMeasureSpec
        var realHeightMeasureSpec = heightMeasureSpec
        val specWidth = MeasureSpec.getSize(widthMeasureSpec)
        val wMode = MeasureSpec.getMode(widthMeasureSpec)
        val specHeight = MeasureSpec.getSize(heightMeasureSpec)
        val hMode = MeasureSpec.getMode(heightMeasureSpec)
        if (wMode == MeasureSpec.EXACTLY && hMode != MeasureSpec.EXACTLY && 0f != widthHeightRatio) {
            // Adding 0.5f before toInt rounds to the nearest value instead of truncating: 301 ×
            // 0.5 = 150.5, which becomes 151.
            val s = (specWidth * widthHeightRatio + 0.5f).toInt()
            realHeightMeasureSpec = MeasureSpec.makeMeasureSpec(s, MeasureSpec.EXACTLY)
            setMeasuredDimension(realWidthMeasureSpec, realHeightMeasureSpec)
            return
        }
        if (wMode != MeasureSpec.EXACTLY && hMode == MeasureSpec.EXACTLY) {
            if (0f != widthHeightRatio) {
                val width = (specHeight / widthHeightRatio + 0.5f).toInt()
                realWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
            } else {
                val s = (specWidth * widthHeightRatio + 0.5f).toInt()
                realHeightMeasureSpec = MeasureSpec.makeMeasureSpec(s, MeasureSpec.EXACTLY)
            }
            setMeasuredDimension(realWidthMeasureSpec, realHeightMeasureSpec)
            return
        }
        val s = (specWidth * widthHeightRatio + 0.5f).toInt()
        realHeightMeasureSpec = MeasureSpec.makeMeasureSpec(s, MeasureSpec.EXACTLY)
        setMeasuredDimension(realWidthMeasureSpec, realHeightMeasureSpec)
    }

    /** 设置ImageView宽高比 */
    fun setWidthHeightRatio(widthHeightRatio: Float) {
        this.widthHeightRatio = widthHeightRatio
    }

    /** widthScreenRatio 0 - 1f */
    fun setWidthRatioBaseScreen(widthRatioBaseScreen: Float) {
        this.widthRatioBaseScreen = widthRatioBaseScreen
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clipRect?.set(0f, 0f, w.toFloat(), h.toFloat())
    }

    /**
     * A non-null path means cornerRadius was positive in init. save and restore keep the clip from
     * reaching anything drawn after this view.
     */
    override fun draw(canvas: Canvas) {
        val clipPath = buildClipPath()
        if (clipPath == null) {
            super.draw(canvas)
        } else {
            canvas.save()
            canvas.clipPath(clipPath)
            super.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * The path is reset and rebuilt each frame, so it always matches the bounds that onSizeChanged
     * last stored in clipRect.
     */
    private fun buildClipPath(): Path? {
        clipPath?.apply {
            reset()
            clipRect?.let { addRoundRect(it, cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW) }
        }
        return clipPath
    }

    /**
     * Uses the whole display width in pixels rather than the parent's available space, so ancestor
     * padding or margins are not taken off.
     */
    private fun screenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    override fun release() {}
}
