/*
 * A centered outline button that, once the base state animator is switched off, sets a 16sp text
 * size, the stroke text color selector, the stroke background selector and a 1dp bottom padding.
 */
package com.cytavel.ui.app.dialog.v2.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.cytavel.ui.R
import com.cytavel.ui.widget.HMUIButton

/**
 * 描边按钮
 */
class HMUIStrokeButtonV2 : HMUIButton {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun disableStateAnimator() {
        super.disableStateAnimator()
        gravity = Gravity.CENTER
        // getDimensionPixelSize has already scaled the sp value to pixels, so it is applied as PX
        // to avoid scaling it a second time.
        setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.hmui_size_16sp).toFloat()
        )
        setTextColor(ContextCompat.getColorStateList(context, R.color.hmui_button_stroke_text_selector))
        setBackgroundResource(R.drawable.hmui_button_stroke_bg_selector)
        setPadding(0, 0, 0, context.resources.getDimensionPixelSize(R.dimen.hmui_size_1dp))
    }

    override fun onInit() {
    }

}
