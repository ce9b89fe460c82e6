/*
 * Reads the system display metrics again on every access, with nothing cached, and converts dp
 * values to pixels.
 */
package com.cytavel.imageloader

import android.content.res.Resources

object ScreenUtil {

    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    val screenHeight: Int
        get() = Resources.getSystem().displayMetrics.heightPixels

    @JvmStatic
    val density: Float
        get() = Resources.getSystem().displayMetrics.density

    /**
     * 将dp转换成px
     *
     * @param dpValue
     * @return
     */
    @JvmStatic
    fun dpToPx(dpValue: Float): Int {
        // Adds 0.5 and then rounds up: 300dp at density 2 gives ceil(600.5) = 601, one more than
        // the exact product.
        return Math.ceil((dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toDouble()).toInt()
    }
}
