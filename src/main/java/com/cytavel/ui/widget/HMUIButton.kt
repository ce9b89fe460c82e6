/*
 * A button whose constructors each clear the platform state-list animator on API 21 and above, and
 * which wraps every click listener it is given in a DebouncedClickListener before handing it to
 * the superclass.
 */
package com.cytavel.ui.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.cytavel.ui.view.DebouncedClickListener

/**
 * 自定义Button
 */
open class HMUIButton : AppCompatButton {
    @JvmOverloads
    constructor(context: Context) : super(context) {
        disableStateAnimator()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        disableStateAnimator()
    }

    @JvmOverloads
    constructor(
            context: Context,
            attrs: AttributeSet,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        disableStateAnimator()
    }

    open fun onInit() {}

    /**
     * 去掉点击效果
     */
    protected open fun disableStateAnimator() {
        if (Build.VERSION.SDK_INT >= 21) {
            stateListAnimator = null
        }
    }

    /**
     * Every listener, null included, reaches the superclass only inside the wrapper, so the view
     * never holds the raw listener.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(DebouncedClickListener(l))
    }
}
