/*
 * Builds a horizontal row of two TextViews in code, not from a layout, each with its own colour
 * resource and the same 14sp dimension. Only the second view is made clickable and given a
 * listener. setTexts replaces both texts at once. setLastTextOnClickListener wraps the caller's
 * listener in DebouncedClickListener before attaching it. Both views are public, so callers may
 * restyle them directly.
 */
package com.cytavel.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytavel.ui.R
import com.cytavel.ui.view.DebouncedClickListener

/**
 * 只能进行两段文字的显示，同时最后一段是可以点击的
 */
class HMUIPartClickView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {


    var firstTextView : TextView
    var lastTextView : TextView


    init {
        orientation = HORIZONTAL

        // 第一段文字
        firstTextView = TextView(context)
        // Views are added in creation order, so the first text always sits to the left of the
        // last.
        addView(firstTextView)
        firstTextView.setTextColor(
            ContextCompat.getColor(context, R.color.hmui_part_click_view_first_text_color))
        // The dimension is read as pixels and set with COMPLEX_UNIT_PX, so the sp scaling already
        // in the resource is not applied a second time.
        firstTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            firstTextView.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat()
        )

        // 第二段文字
        lastTextView = TextView(context)
        addView(lastTextView)
        lastTextView.setTextColor(
            ContextCompat.getColor(context, R.color.hmui_part_click_view_last_text_color))
        lastTextView.isClickable = true
        lastTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            lastTextView.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat())
    }


    fun setTexts(first: CharSequence, last: CharSequence) {
        firstTextView.text = first
        lastTextView.text = last
    }


    fun setLastTextOnClickListener(onClickListener: OnClickListener?) {
        // Each call replaces the previous listener, and the listener is wrapped rather than set
        // directly.
        lastTextView.setOnClickListener(DebouncedClickListener(onClickListener))
    }

}
