/*
 * A LinearLayout subclass with three type constants and an empty reset.
 */
package com.cytavel.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * description: 统一tip显示
 */
class HMUITipView : LinearLayout {

    /**
     * TYPE_DEFAULT is const and so is inlined at compile time, while TYPE_ONE and TYPE_TWO are
     * plain vals read through getters.
     */
    companion object {
        const val TYPE_DEFAULT = 0
        val TYPE_ONE = 1
        val TYPE_TWO = 2
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun reset() {

    }
}
