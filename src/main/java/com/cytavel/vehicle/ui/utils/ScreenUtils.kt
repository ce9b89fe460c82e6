@file:JvmName("ScreenUtils")

package com.cytavel.vehicle.ui.utils

import android.content.Context

/**
 * dp in pixels on this context's screen, rounded to the nearest pixel.
 */
fun Context.dp2px(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/**
 * The screen width in pixels.
 */
fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels
