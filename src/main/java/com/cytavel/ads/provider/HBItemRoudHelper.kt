/*
 * Resolves four corner radii and a frame width, radius and colour from XML attributes once, at
 * construction. After that, code can override them through the setters, while outside code can
 * only read the fields. It only stores values: nothing here redraws anything or tells anyone when
 * a setter runs.
 */
package com.cytavel.ads.provider

import android.content.Context
import android.util.AttributeSet
import com.cytavel.ads.R

class HBItemRoudHelper(context: Context, attrs: AttributeSet?) {
    //圆角相关
    var topLeftRadius: Float = 0f
        private set
    var topRightRadius: Float = 0f
        private set
    var bottomLeftRadius: Float = 0f
        private set
    var bottomRightRadius: Float = 0f
        private set
    /**
     * Frame values come straight from their own attributes with 0 as the default. The fallback
     * chain used for the corners does not apply to them.
     */
    var frameWidth: Float = 0f
        private set
    var frameRadius: Float = 0f
        private set
    var frameColor: Int = 0
        private set


    init {
        // With no attribute set, every value stays 0.
        attrs?.run {
            context.obtainStyledAttributes(this,R.styleable.HBItemRoudHelper).run {
                val default = getDimension(R.styleable.HBItemRoudHelper_hb_ad_item_radius, 0f)
                val leftDefault = getDimension(R.styleable.HBItemRoudHelper_hb_ad_item_left_radius,
                    default
                )
                val rightDefault = getDimension(R.styleable.HBItemRoudHelper_hb_ad_item_right_radius,
                    default
                )
                val topDefault = getDimension(R.styleable.HBItemRoudHelper_hb_ad_item_top_radius,
                    default
                )
                val bottomDefault = getDimension(R.styleable.HBItemRoudHelper_hb_ad_item_bottom_radius,
                    default
                )
                // Each corner falls back to its top or bottom default when that is above 0, and
                // otherwise to its left or right default. Both of those fall back to the general
                // radius. Example: only radius=8 and top_radius=4 gives top corners 4 and bottom
                // corners 8. Only left_radius=6 gives both left corners 6 and both right corners
                // 0.
                topLeftRadius = getDimension(R.styleable.HBItemRoudHelper_hb_ad_item_top_left_radius,
                    if (topDefault > 0) topDefault else leftDefault)
                topRightRadius = getDimension(R.styleable.HBItemRoudHelper_hb_ad_item_top_right_radius,
                    if (topDefault > 0) topDefault else rightDefault)

                bottomLeftRadius = getDimension(R.styleable.HBItemRoudHelper_hb_ad_item_bottom_left_radius,
                    if (bottomDefault > 0) bottomDefault else leftDefault)
                bottomRightRadius = getDimension(R.styleable.HBItemRoudHelper_hb_ad_item_bottom_right_radius,
                    if (bottomDefault > 0) bottomDefault else rightDefault)
                frameWidth = getDimension(R.styleable.HBItemRoudHelper_hb_ad_item_frame_width, 0f)
                frameRadius =
                    getDimension(R.styleable.HBItemRoudHelper_hb_ad_item_frame_radius, 0f)
                frameColor = getColor(R.styleable.HBItemRoudHelper_hb_ad_item_frame_color, 0)
                // The typed array must be recycled once all values are read; nothing reads from it
                // after this.
                recycle()
            }
        }

    }


    fun setRadius(radius: Float) {
        topLeftRadius = radius
        topRightRadius = radius
        bottomLeftRadius = radius
        bottomRightRadius = radius
    }

    /**
     * Arguments run top-left, top-right, bottom-left, bottom-right.
     */
    fun setRadius(
        topLeftRadius: Float,
        topRightRadius: Float,
        bottomLeftRadius: Float,
        bottomRightRadius: Float
    ) {
        this.topLeftRadius = topLeftRadius
        this.topRightRadius = topRightRadius
        this.bottomLeftRadius = bottomLeftRadius
        this.bottomRightRadius = bottomRightRadius
    }

    fun setRadiusLeft(radius: Float) {
        topLeftRadius = radius
        bottomLeftRadius = radius
    }

    fun setRadiusRight(radius: Float) {
        topRightRadius = radius
        bottomRightRadius = radius
    }

    fun setRadiusTop(radius: Float) {
        topLeftRadius = radius
        topRightRadius = radius
    }

    fun setRadiusBottom(radius: Float) {
        bottomLeftRadius = radius
        bottomRightRadius = radius
    }

    fun setRadiusBottomLeft(radius: Float) {
        bottomLeftRadius = radius
    }

    /**
     * Same effect as setRadiusBottomLeft.
     */
    fun setBottomLeftRadius(radius: Float) {
        bottomLeftRadius = radius
    }

    fun setRadiusBottomRight(radius: Float) {
        bottomRightRadius = radius
    }

    fun setRadiusTopRight(radius: Float) {
        topRightRadius = radius
    }

    /**
     * Stores the frame values exactly as given, a width of 0 included.
     */
    fun setStrokeWidthColor(width: Float, radius: Float, color: Int) {
        frameWidth = width
        frameColor = color
        frameRadius = radius
    }

}
