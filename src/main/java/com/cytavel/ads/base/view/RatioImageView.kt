/*
 * An image view whose size can be set by a ratio and whose drawing is wrapped in rounded-corner
 * handling, configured from XML attributes or the setters. RatioHelper supplies exact sizes while
 * measuring. RoundCornerHelper tracks the view size and brackets each draw. The setters forward to
 * the two helpers, which hold all ratio and radius state.
 */
package com.cytavel.ads.base.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.cytavel.ads.provider.DimensionRatioSetter
import com.cytavel.ads.provider.RadiusSetter
import com.cytavel.ads.provider.RatioHelper
import com.cytavel.ads.provider.RoundCornerHelper

open class RatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr), DimensionRatioSetter, RadiusSetter {
    private val roundHelper = RoundCornerHelper(context, this, attrs)
    /**
     * Both helpers are built from this view and the same attrs during construction.
     */
    private val ratioHelper = RatioHelper(context, this, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A positive ratio makes the helper's x and y the exact width and height; otherwise
        // AppCompatImageView measures normally.
        if (ratioHelper.ratio > 0f) {
            val sizes = ratioHelper.measure(widthMeasureSpec, heightMeasureSpec)
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(sizes.x, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(sizes.y, MeasureSpec.EXACTLY)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Gives the helper the new size before the next draw.
        roundHelper.onSizeChanged(w, h)
    }

    override fun draw(canvas: Canvas) {
        // The helper's calls bracket super.draw; unlike RatioFrameLayout, nothing here catches a
        // throwable.
        roundHelper.beginDraw(canvas)
        super.draw(canvas)
        roundHelper.finishDraw(canvas)
    }

    /**
     * Each radius and stroke setter only forwards to the round helper.
     */
    override fun setRadius(radiusDp: Float) {
        roundHelper.setRadius(radiusDp)
    }

    override fun setRadius(radiusTopLeftDp: Float, radiusTopRightDp: Float, radiusBottomLeftDp: Float, radiusBottomRightDp: Float) {
        roundHelper.setRadius(radiusTopLeftDp, radiusTopRightDp, radiusBottomLeftDp, radiusBottomRightDp)
    }

    override fun setRadiusLeft(radiusDp: Float) {
        roundHelper.setRadiusLeft(radiusDp)
    }

    override fun setRadiusRight(radiusDp: Float) {
        roundHelper.setRadiusRight(radiusDp)
    }

    override fun setRadiusTop(radiusDp: Float) {
        roundHelper.setRadiusTop(radiusDp)
    }

    override fun setRadiusBottom(radiusDp: Float) {
        roundHelper.setRadiusBottom(radiusDp)
    }

    override fun setRadiusTopLeft(radiusDp: Float) {
        roundHelper.setRadiusTopLeft(radiusDp)
    }

    override fun setRadiusTopRight(radiusDp: Float) {
        roundHelper.setRadiusTopRight(radiusDp)
    }

    override fun setRadiusBottomLeft(radiusDp: Float) {
        roundHelper.setRadiusBottomLeft(radiusDp)
    }

    override fun setRadiusBottomRight(radiusDp: Float) {
        roundHelper.setRadiusBottomRight(radiusDp)
    }

    override fun setStrokeWidthColor(width: Float, radius: Float, color: Int) {
        roundHelper.setStrokeWidthColor(width, radius, color)
    }

    /**
     * Ratio strings go to RatioHelper unparsed.
     */
    override fun setDimensionRatio(dimensionRatio: String?) {
        ratioHelper.setDimensionRatio(dimensionRatio)
    }

    override fun setDimensionRatioSide(ratioSide: String?) {
        ratioHelper.setDimensionRatioSide(ratioSide)
    }

    override fun setDimensionRatioValue(ratioValue: String?) {
        ratioHelper.setDimensionRatioValue(ratioValue)
    }
}
