/*
 * Reads the display metrics of the context's resources on every call, so results follow
 * configuration changes.
 */
package com.cytavel.ads.feedback.widget

import android.content.Context

/** Screen size and dp conversion for the feedback pop-up and the ad views. */
object FeedbackDpUtil {
    @JvmStatic
    fun dp(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
