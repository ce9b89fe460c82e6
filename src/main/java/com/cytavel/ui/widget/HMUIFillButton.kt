/*
 * A filled variant of HMUIButton that keeps its parent's three constructors and restyles itself
 * inside the disableStateAnimator override.
 */
package com.cytavel.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.cytavel.ui.R

class HMUIFillButton : HMUIButton {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs the parent's version first, then centres the text and sets the size from an sp
     * dimension as raw pixels, so it is not scaled twice. It also applies the fill colour and
     * background selectors and adds 1dp of bottom padding only. The !! throws if the colour list
     * comes back null.
     */
    override fun disableStateAnimator() {
        super.disableStateAnimator()
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.hmui_size_18sp).toFloat())
        setTextColor(ContextCompat.getColorStateList(context, R.color.hmui_button_fill_text_selector)!!)
        setBackgroundResource(R.drawable.hmui_button_fill_bg_selector)
        val padding = context.resources.getDimensionPixelSize(R.dimen.hmui_size_1dp)
        setPadding(0, 0, 0, padding)
    }

}
