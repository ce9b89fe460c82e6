/*
 * Clips a view's drawing to rounded corners and can stroke a frame around it, by wrapping the
 * view's drawing. beginDraw opens a layer and shrinks the canvas to leave room for the frame; the
 * view then draws. finishDraw erases the corners, restores the canvas and strokes the frame on
 * top. onSizeChanged must run with the real size before drawing, since it sets both rects. Radii
 * fall back from corner to side to general radius. Radius and frame setters rebuild the radii
 * arrays and invalidate. setEnabled(true) makes every corner half the shorter side, minus the
 * frame, at the next size change.
 */
package com.cytavel.ads.provider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Xfermode
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.cytavel.ads.R

/**
 * 裁圆角
 */
class RoundCornerHelper(context: Context, view: View, attrs: AttributeSet? = null) {

    var context : Context = context
    var view : View = view

    private val paint = Paint()
    private val contentRect = RectF()
    private val borderRect = RectF()

    private val clipPath = Path()
    private val borderPath = Path()
    private val radii = FloatArray(8)
    private val borderRadii = FloatArray(8)
    /**
     * From API 23, the area outside the rounded rect is painted with DST_OUT, which clears it.
     * Earlier versions paint the rounded rect itself with DST_IN, keeping only what lies under it.
     */
    private val xfermode: Xfermode = PorterDuffXfermode(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PorterDuff.Mode.DST_OUT else PorterDuff.Mode.DST_IN)


    /**
     * Circle mode. It is set only through setEnabled, so it is always false during init.
     */
    private var enabled = false
    private var width = 0
    private var height = 0


    //圆角相关
    private var topLeftRadius: Float = 0f
    private var topRightRadius: Float = 0f
    private var bottomLeftRadius: Float = 0f
    private var bottomRightRadius: Float = 0f
    private var frameWidth: Float = 0f
    private var frameRadius: Float = 0f
    private var frameColor: Int = 0


    /**
     * Read from XML and only exposed; nothing here uses them when drawing.
     */
    var innerPaddingLeft: Float = 0f
        private set
    var innerPaddingRight: Float = 0f
        private set

    init {
        context.obtainStyledAttributes(attrs,R.styleable.HBRoundCorner).run {

            val bg = getDrawable(R.styleable.HBRoundCorner_hb_ad_background)
            // A background attribute replaces the view's background; without one, the existing
            // background stays.
            if (bg != null) view.background = bg
            val default = getDimension(R.styleable.HBRoundCorner_hb_ad_radius, 0f)
            val leftDefault = getDimension(R.styleable.HBRoundCorner_hb_ad_left_radius, default)
            val rightDefault = getDimension(R.styleable.HBRoundCorner_hb_ad_right_radius, default)
            val topDefault = getDimension(R.styleable.HBRoundCorner_hb_ad_top_radius, default)
            val bottomDefault = getDimension(R.styleable.HBRoundCorner_hb_ad_bottom_radius, default)
            topLeftRadius = getDimension(R.styleable.HBRoundCorner_hb_ad_top_left_radius,
                if (topDefault > 0) topDefault else leftDefault)
            topRightRadius = getDimension(R.styleable.HBRoundCorner_hb_ad_top_right_radius,
                if (topDefault > 0) topDefault else rightDefault)
            bottomLeftRadius =
                getDimension(R.styleable.HBRoundCorner_hb_ad_bottom_left_radius,
                    if (bottomDefault > 0) bottomDefault else leftDefault)
            bottomRightRadius =
                getDimension(R.styleable.HBRoundCorner_hb_ad_bottom_right_radius,
                    if (bottomDefault > 0) bottomDefault else rightDefault)
            setRadius(topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius)

            frameWidth = getDimension(R.styleable.HBRoundCorner_hb_ad_frame_width, 0f)
            frameRadius = getDimension(R.styleable.HBRoundCorner_hb_ad_frame_radius, 0f)
            frameColor = getColor(R.styleable.HBRoundCorner_hb_ad_frame_color, 0)
            // Width and height are still 0 here, so the rects set through onSizeChanged stay empty
            // until the real size arrives. A frame width of 0 makes this call return early, but
            // the fields were already set above.
            setStrokeWidthColor(frameWidth, frameRadius, frameColor)

            innerPaddingLeft = getDimension(R.styleable.HBRoundCorner_hb_ad_inner_padding_left, 0f)
            innerPaddingRight =
                getDimension(R.styleable.HBRoundCorner_hb_ad_inner_padding_right, 0f)
            recycle()
        }


        //不设置背景view是空的，无法执行onDraw导致无法裁切
        if (view is ViewGroup) {
            if (view.background == null) {
                view.setBackgroundColor(Color.TRANSPARENT)
            }
        }
        // enabled is always false at this point, so the radii arrays are refilled from the values
        // read above.
        if (!enabled) updateRadii()
    }


    /**
     * Fills the x,y pairs of a Path radii array in the order top-left, top-right, bottom-right,
     * bottom-left. The clip radii are reduced by the frame width because the content is scaled
     * inward by that amount, while the border keeps the full radius. Example: radius 20 with frame
     * 4 gives 16 and 20.
     */
    private fun updateRadii() {
        radii[1] = topLeftRadius - frameWidth
        radii[0] = radii[1]
        radii[3] = topRightRadius - frameWidth
        radii[2] = radii[3]
        radii[5] = bottomRightRadius - frameWidth
        radii[4] = radii[5]
        radii[7] = bottomLeftRadius - frameWidth
        radii[6] = radii[7]

        borderRadii[1] = topLeftRadius
        borderRadii[0] = borderRadii[1]
        borderRadii[3] = topRightRadius
        borderRadii[2] = borderRadii[3]
        borderRadii[5] = bottomRightRadius
        borderRadii[4] = borderRadii[5]
        borderRadii[7] = bottomLeftRadius
        borderRadii[6] = borderRadii[7]
    }


    fun onSizeChanged(width: Int, height: Int) {
        this.width = width
        this.height = height
        if (enabled) {
            // Example: 100x60 with frame 4 gives radius 26.
            val radius = Math.min(height, width) * 1f / 2 - frameWidth
            topLeftRadius = radius
            topRightRadius = radius
            bottomRightRadius = radius
            bottomLeftRadius = radius
            updateRadii()
        }
        contentRect[0f, 0f, width.toFloat()] = height.toFloat()
        // The border rect is inset by half the stroke so the whole frame lies inside the view.
        // Example: frame 4 on 100x60 gives (2,2,98,58).
        borderRect[frameWidth / 2, frameWidth / 2, width - frameWidth / 2] =
            height - frameWidth / 2
    }

    /**
     * Must be paired with finishDraw in the same draw pass. Both branch on the same radius and
     * frame checks, so each save here meets exactly one restore there, as long as those values do
     * not change between the two calls.
     */
    fun beginDraw(canvas: Canvas) {
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0) {
            // An offscreen layer is needed so the erase in finishDraw clears only this view's
            // drawing and not what lies beneath it.
            canvas.saveLayer(contentRect, null)
        } else if (frameWidth > 0) {
            canvas.save()
        }

        // Shrinks the content about its centre by the frame width on each side; width 100 with
        // frame 4 scales by 0.92. The restore in finishDraw undoes this scale, so the frame itself
        // is drawn at full size.
        if (frameWidth > 0) canvas.scale((width - frameWidth * 2) / width, (height - frameWidth * 2) / height, width / 2f, height / 2f)

    }

    fun finishDraw(canvas: Canvas) {
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0) {
            paint.reset()
            clipPath.reset()
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            paint.xfermode = xfermode
            clipPath.addRoundRect(contentRect, radii, Path.Direction.CCW)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                borderPath.reset()
                borderPath.addRect(contentRect, Path.Direction.CCW)
                // The rect minus the rounded rect leaves just the corner areas, which DST_OUT then
                // clears.
                borderPath.op(clipPath, Path.Op.DIFFERENCE)
                canvas.drawPath(borderPath, paint)

            } else {
                canvas.drawPath(clipPath, paint)
            }
            paint.xfermode = null
            // Restoring composites the clipped layer back onto the canvas and drops the scale.
            canvas.restore()
        } else if (frameWidth > 0) {
            canvas.restore()
        }

        // Drawn after the restore, so the stroke is neither scaled nor erased by the corner clip.
        if (frameWidth > 0){
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = frameWidth
            paint.color = frameColor
            clipPath.reset()
            clipPath.addRoundRect(borderRect, borderRadii, Path.Direction.CCW)
            canvas.drawPath(clipPath,paint)
        }
    }

    /**
     * Takes effect only at the next onSizeChanged; it neither recomputes radii nor invalidates the
     * view. Turning it off keeps any circle radii already set.
     */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }


    fun setRadius(radius: Float) {
        // A radius of 0 is ignored, so corners cannot be cleared through this overload; the
        // four-argument one accepts 0.
        if (radius == 0f) return
        topLeftRadius = radius
        topRightRadius = radius
        bottomLeftRadius = radius
        bottomRightRadius = radius
        updateRadii()
        view.invalidate()
    }

    fun setRadius(topLeftRadius: Float, topRightRadius: Float, bottomLeftRadius: Float, bottomRightRadius: Float) {
        this.topLeftRadius = topLeftRadius
        this.topRightRadius = topRightRadius
        this.bottomLeftRadius = bottomLeftRadius
        this.bottomRightRadius = bottomRightRadius
        updateRadii()
        view.invalidate()
    }

    fun setRadiusLeft(radius: Float) {
        topLeftRadius = radius
        bottomLeftRadius = radius
        updateRadii()
        view.invalidate()
    }

    fun setRadiusRight(radius: Float) {
        topRightRadius = radius
        bottomRightRadius = radius
        updateRadii()
        view.invalidate()
    }

    fun setRadiusTop(radius: Float) {
        topLeftRadius = radius
        topRightRadius = radius
        updateRadii()
        view.invalidate()
    }

    fun setRadiusBottom(radius: Float) {
        bottomLeftRadius = radius
        bottomRightRadius = radius
        updateRadii()
        view.invalidate()
    }

    fun setRadiusTopLeft(radius: Float) {
        topLeftRadius = radius
        updateRadii()
        view.invalidate()
    }

    fun setRadiusTopRight(radius: Float) {
        topRightRadius = radius
        updateRadii()
        view.invalidate()
    }

    fun setRadiusBottomLeft(radius: Float) {
        bottomLeftRadius = radius
        updateRadii()
        view.invalidate()
    }

    fun setRadiusBottomRight(radius: Float) {
        bottomRightRadius = radius
        updateRadii()
        view.invalidate()
    }

    fun setStrokeWidthColor(width: Float, radius: Float, color: Int) {
        // A width of 0 is ignored, so the frame cannot be removed through this call.
        if (width == 0f) return
        frameWidth = width
        frameColor = color
        frameRadius = radius
        updateRadii()
        // Re-runs the size step so the border rect follows the new frame width, and in circle mode
        // the radius as well.
        onSizeChanged(this.width, this.height)
        view.invalidate()
    }

}
