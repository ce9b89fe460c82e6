/*
 * Converts dp through DisplayUtils before writing margins to the view's existing layout params.
 */
package com.cytavel.ui.util

import android.view.View
import android.view.ViewGroup

/** Layout helpers for views that already sit in a parent. */
object ViewUtils {

    /** Sets the top margin of [view] to [dp] density-independent pixels; a view without margins is left as it is. */
    @JvmStatic
    fun setTopMargin(view: View, dp: Int) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin = DisplayUtils.dpToPx(view.context, dp)
        // Assigning layoutParams again makes the view request a layout, so the new margin takes
        // effect.
        view.layoutParams = params
    }
}
