/*
 * Creates a themed Dialog with a horizontal loading layout and an optional tip line. The nested
 * builder holds the tip text and the cancelable flag until build() creates the dialog, sets the
 * layout, fills in the tip and sets the window animation.
 */
package com.cytavel.ui.app.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.cytavel.ui.R

/**
 * horizontal  loading dialog
 */
class HorizontalLoadingDialog : Dialog {

    /**
     * Uses R.style.HMUI_TipDialog as the default theme.
     */
    constructor(context: Context) : this(context, R.style.HMUI_TipDialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    class HorizontalLoadingDialogBuilder constructor(
            val context: Context
    ) {

        // An empty string makes build() hide the tip view with GONE, so it takes no space.
        var tipWord = "加载中"

        var cancelable = true


        fun withTipWord(tipWord: String): HorizontalLoadingDialogBuilder {
            this.tipWord = tipWord
            return this
        }

        fun withCancelable(cancelable: Boolean): HorizontalLoadingDialogBuilder {
            this.cancelable = cancelable
            return this
        }

        fun build(): HorizontalLoadingDialog {
            // Each build() call creates a new dialog from the current tip and flag.
            val dialog = HorizontalLoadingDialog(context)
            dialog.setCancelable(cancelable)
            dialog.setContentView(R.layout.layout_hmui_loading_horizontal_dialog)
            // The tip view is looked up only after setContentView, because before that it does not
            // exist and the text assignment below would throw.
            val tvTip = dialog.findViewById<TextView>(R.id.tv_tip)
            tvTip.text = tipWord
            tvTip.visibility = if (tipWord.isEmpty()) View.GONE else View.VISIBLE
            val lp = dialog.window?.attributes
            dialog.window?.attributes = lp
            dialog.window?.setWindowAnimations(R.style.dialogWindowAnim)
            return dialog
        }
    }
}
