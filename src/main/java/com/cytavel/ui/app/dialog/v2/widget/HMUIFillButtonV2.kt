/*
 * A centered button that, once the base state animator is switched off, takes the fill background
 * selector and a 1dp bottom padding.
 */
package com.cytavel.ui.app.dialog.v2.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import com.cytavel.ui.R
import com.cytavel.ui.widget.HMUIButton

/**
 * 填充按钮
 */
class HMUIFillButtonV2 : HMUIButton {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun disableStateAnimator() {
        super.disableStateAnimator()
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.hmui_button_fill_bg_selector)
        setPadding(0, 0, 0, context.resources.getDimensionPixelSize(R.dimen.hmui_size_1dp))
    }

    /**
     * Empty and without a super call, so the base class's own onInit setup is skipped for this
     * button.
     */
    override fun onInit() {
    }

}
