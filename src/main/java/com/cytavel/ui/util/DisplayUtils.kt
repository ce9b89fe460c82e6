/*
 * Reads sizes from the context's resources, so the results follow that context's current
 * configuration.
 */
package com.cytavel.ui.util

import android.content.Context

/** Screen size and dp conversion from the context's display metrics. */
object DisplayUtils {

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. Example: 10dp at density 2.625 is
     * 26.25, plus 0.5 gives 26.75, which becomes 27.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
