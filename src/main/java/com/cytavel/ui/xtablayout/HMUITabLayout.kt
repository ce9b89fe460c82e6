/*
 * Tabs sit in one horizontal LinearLayout inside the scroll view. The edge getters read a child's
 * laid-out position, so they return real values only after layout.
 */
package com.cytavel.ui.xtablayout

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

/**
 * A horizontal strip of tabs (the strip is this view's one child). An indicator such as
 * `indicator.SlideIndicator` places its bar under the current tab from the tab's edges.
 */
class HMUITabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    /**
     * HorizontalScrollView accepts only one child, so the strip is added once here while the view
     * is being constructed.
     */
    private val tabStrip = LinearLayout(context).also {
        it.orientation = LinearLayout.HORIZONTAL
        addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    var currentPosition = 0

    /** The left edge of the tab at position, 0 when there is no such tab. */
    fun getIndicatorLeft(position: Int): Float = tabStrip.getChildAt(position)?.left?.toFloat() ?: 0f

    /** The right edge of the tab at position, 0 when there is no such tab. */
    fun getIndicatorRight(position: Int): Float = tabStrip.getChildAt(position)?.right?.toFloat() ?: 0f
}
