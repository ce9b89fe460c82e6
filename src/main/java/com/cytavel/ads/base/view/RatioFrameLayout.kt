/*
 * A FrameLayout whose size can be set by a ratio and whose drawing is wrapped in rounded-corner
 * handling, configured from XML attributes or the setters. RatioHelper supplies exact sizes while
 * measuring. RoundCornerHelper is kept in step with the view size and brackets each draw. The
 * setters forward straight to these two helpers, so this class holds no ratio or radius state of
 * its own.
 */
package com.cytavel.ads.base.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.provider.DimensionRatioSetter
import com.cytavel.ads.provider.RadiusSetter
import com.cytavel.ads.provider.RatioHelper
import com.cytavel.ads.provider.RoundCornerHelper

open class RatioFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), DimensionRatioSetter, RadiusSetter {
    private val hbRoundHelper = RoundCornerHelper(context, this, attrs)
    /**
     * Both helpers are built from this view and the same attrs during construction.
     */
    private val hbRatioHelper = RatioHelper(context, this, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With a positive ratio, the helper computes both sizes as x and y, which are forced as
        // EXACTLY; otherwise FrameLayout measures normally.
        if (hbRatioHelper.ratio > 0f) {
            val sizes = hbRatioHelper.measure(widthMeasureSpec, heightMeasureSpec)
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(sizes.x, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(sizes.y, MeasureSpec.EXACTLY)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * These inner paddings come from the round-corner helper, not from the view's own padding.
     */
    fun getInnerPaddingLeft() = hbRoundHelper.innerPaddingLeft
    fun getInnerPaddingRight() = hbRoundHelper.innerPaddingRight
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the helper's size in step with the view before the next draw.
        hbRoundHelper.onSizeChanged(w, h)
    }

    override fun draw(canvas: Canvas) {
        // beginDraw must run before super.draw and finishDraw after it; any throwable is logged
        // through AdLog and swallowed, not propagated.
        try {
            hbRoundHelper.beginDraw(canvas)
            super.draw(canvas)
            hbRoundHelper.finishDraw(canvas)
        } catch (t: Throwable) {
            AdLog.e(t.toString())
        }
    }

    /**
     * Radius and stroke setters only forward to the round helper, and any redraw is left to it.
     */
    override fun setRadius(radiusDp: Float) {
        hbRoundHelper.setRadius(radiusDp)
    }

    override fun setRadius(radiusTopLeftDp: Float, radiusTopRightDp: Float, radiusBottomLeftDp: Float, radiusBottomRightDp: Float) {
        hbRoundHelper.setRadius(radiusTopLeftDp, radiusTopRightDp, radiusBottomLeftDp, radiusBottomRightDp)
    }

    override fun setRadiusLeft(radiusDp: Float) {
        hbRoundHelper.setRadiusLeft(radiusDp)
    }

    override fun setRadiusRight(radiusDp: Float) {
        hbRoundHelper.setRadiusRight(radiusDp)
    }

    override fun setRadiusTop(radiusDp: Float) {
        hbRoundHelper.setRadiusTop(radiusDp)
    }

    override fun setRadiusBottom(radiusDp: Float) {
        hbRoundHelper.setRadiusBottom(radiusDp)
    }

    override fun setRadiusTopLeft(radiusDp: Float) {
        hbRoundHelper.setRadiusTopLeft(radiusDp)
    }

    override fun setRadiusTopRight(radiusDp: Float) {
        hbRoundHelper.setRadiusTopRight(radiusDp)
    }

    override fun setRadiusBottomLeft(radiusDp: Float) {
        hbRoundHelper.setRadiusBottomLeft(radiusDp)
    }

    override fun setRadiusBottomRight(radiusDp: Float) {
        hbRoundHelper.setRadiusBottomRight(radiusDp)
    }

    override fun setStrokeWidthColor(width: Float, radius: Float, color: Int) {
        hbRoundHelper.setStrokeWidthColor(width, radius, color)
    }

    /**
     * Ratio strings are passed to RatioHelper unparsed.
     */
    override fun setDimensionRatio(dimensionRatio: String?) {
        hbRatioHelper.setDimensionRatio(dimensionRatio)
    }

    override fun setDimensionRatioSide(ratioSide: String?) {
        hbRatioHelper.setDimensionRatioSide(ratioSide)
    }

    override fun setDimensionRatioValue(ratioValue: String?) {
        hbRatioHelper.setDimensionRatioValue(ratioValue)
    }
}
