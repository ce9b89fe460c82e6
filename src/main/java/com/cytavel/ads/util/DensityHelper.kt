/*
 * Every variant funnels into toPx; the variants without a context read the system display metrics.
 */
package com.cytavel.ads.util

import android.content.Context
import android.content.res.Resources

/** dp to px conversions for the ad views, on the given context's or the device's display metrics. */
object DensityHelper {
    /**
     * Adding 0.5 before truncating rounds to nearest for positive values: 10 dp at density 2.75
     * gives 27.5, then 28.0, truncated to 28.
     */
    private fun toPx(density: Float, dp: Float): Int = (dp * density + 0.5f).toInt()

    @JvmStatic
    fun dp(dp: Float): Int = dpToPx(dp)

    @JvmStatic
    fun dpToPx(dp: Float): Int = toPx(Resources.getSystem().displayMetrics.density, dp)

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = toPx(context.resources.displayMetrics.density, dp)

    @JvmStatic
    fun dpToPX(context: Context, dp: Float): Int = dpToPx(context, dp)
}
