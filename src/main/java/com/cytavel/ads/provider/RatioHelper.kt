/*
 * Turns a spec such as "W,16:9" into a width-to-height ratio and a side mode, which measure then
 * uses to derive one dimension from the other. The spec comes from an XML attribute at
 * construction or from the three setters. The setters can run in any order and each changes only
 * what it parses. Mode starts as width, and measure has nothing to compute until a positive ratio
 * is stored.
 */
package com.cytavel.ads.provider

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import com.cytavel.ads.R
import kotlin.math.abs

/**
 * 比例 Helper
 */
class RatioHelper(context: Context, view: View, attrs: AttributeSet? = null) {
    companion object {
        const val MODE_WIDTH = 1
        const val MODE_HEIGHT = 2
    }

    var context : Context = context
    var view : View = view

    /**
     * Always width divided by height, whichever side is chosen; 0 means no ratio has been parsed
     * yet.
     */
    var ratio = 0f //宽高比
        private set
    private var mode = MODE_WIDTH

    init {
        attrs?.run {
            context.obtainStyledAttributes(this, R.styleable.HBRatioHelper).run {
                setDimensionRatio(getString(R.styleable.HBRatioHelper_hb_ad_dimension_ratio))
                recycle()
            }
        }
    }


     /**
      * Text before the first comma sets the side. The second piece sets the value only if it holds
      * a colon, so "H,abc" changes just the mode. Text with neither a comma nor a colon is
      * ignored.
      */
     fun setDimensionRatio(dimensionRatio: String?) {
        if (dimensionRatio.isNullOrEmpty()) return
        if (dimensionRatio.contains(",")) {
            val list = dimensionRatio.split(",")
            if (list.size > 1) {
                setDimensionRatioSide(list[0])

                if (list[1].contains(":")) {
                    setDimensionRatioValue(list[1])
                }
            }
        } else if (dimensionRatio.contains(":")) {
            setDimensionRatioValue(dimensionRatio)
        }
    }

     fun setDimensionRatioSide(ratioSide: String?) {
        if (ratioSide.isNullOrEmpty()) return
        // Only exactly W, w, H or h changes the mode; any other text leaves it as it was.
        if (ratioSide.trim().length == 1) {
            if (ratioSide == "W" || ratioSide == "w") {
                mode = MODE_WIDTH
            }
            if (ratioSide == "H" || ratioSide == "h") {
                mode = MODE_HEIGHT
            }
        }
    }

     fun setDimensionRatioValue(ratioValue: String?) {
        if (ratioValue.isNullOrEmpty()) return
        ratioValue.split(":").run {
            try {
                val ratioX = this[0].toFloat()
                val ratioY = this[1].toFloat()
                // Example: "16:9" gives 1.777... Zero, negative or non-numeric parts leave the
                // previous ratio in place.
                if (ratioX > 0 && ratioY > 0) ratio = abs(ratioX / ratioY)
            } catch (e: NumberFormatException) {
            }
        }
    }

    /**
     * Only the size part of each spec is read. Width mode: width 300 at 16:9 gives height 168
     * (168.75 truncated). Height mode: height 90 gives width 160. With no ratio the point stays
     * (0,0).
     */
    fun measure(widthSpec: Int, heightSpec: Int): Point {
        val out = Point()
        if (ratio > 0) {

            if (mode == MODE_WIDTH) {
                out.x = View.MeasureSpec.getSize(widthSpec)
                out.y = (out.x.toFloat() / ratio).toInt()
            } else {
                out.y = View.MeasureSpec.getSize(heightSpec)
                out.x = (out.y.toFloat() * ratio).toInt()
            }
        }
        return out
    }

}
