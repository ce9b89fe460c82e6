/*
 * Converts dp and px with the system display density, so per-context overrides are not used. The
 * Int versions round to the nearest pixel, while the Float versions do not round.
 */
package com.cytavel.ads.ext

import android.content.res.Resources

/** dp/px conversions on the device's display metrics. */
object DensityUtils {
    private val density: Float get() = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * density + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * density

    @JvmStatic
    fun dp(dp: Int): Int = dpToPx(dp)

    @JvmStatic
    fun toPx(dp: Int): Int = dpToPx(dp)

    /**
     * Rounds the same way. With density 2.75, 17 px becomes 6.18 + 0.5, which truncates to 6 dp.
     */
    @JvmStatic
    fun pxToDp(px: Int): Int = (px / density + 0.5f).toInt()
}

fun Float.dpToPx(): Float = DensityUtils.dpToPx(this)

val Float.dp: Float get() = DensityUtils.dpToPx(this)
