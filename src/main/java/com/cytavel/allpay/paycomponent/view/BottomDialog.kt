/*
 * Shows a dialog anchored to the screen bottom: on each show it clears the window's decor padding,
 * makes the window full width and content height, pins it to the bottom, then notifies an optional
 * listener.
 */
package com.cytavel.allpay.paycomponent.view

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import com.cytavel.allpay.R

internal class BottomDialog : AppCompatDialog {

    var showListener: (()->Unit)?=null

    @JvmOverloads
    constructor(context: Context, theme: Int = R.style.payDialog) : super(context, theme)

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(
        context,
        cancelable,
        cancelListener
    )

    override fun show() {
        // Without a window the layout step is skipped, and the dialog still shows.
        window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.BOTTOM)
        }
        super.show()
        // Runs after super.show(), so the listener sees a dialog that is already showing.
        showListener?.invoke()
    }
}
