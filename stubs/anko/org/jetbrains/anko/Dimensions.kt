// Stand-in for Anko's dimension helpers (org.jetbrains.anko, not served by any registry): only the
// View extensions that the v2 dialog content calls. dip converts dp to whole pixels with the
// display density, sp converts sp with the scaled (font) density.
package org.jetbrains.anko

import android.view.View

fun View.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.sp(value: Int): Int = (value * resources.displayMetrics.scaledDensity).toInt()
