/*
 * Follows the same flow as HorizontalLoadingDialog but with the vertical loading layout. The
 * builder stores the tip text and the cancelable flag, and build() applies them to a new themed
 * Dialog.
 */
package com.cytavel.ui.app.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.cytavel.ui.R

class LoadingDialog : Dialog {

    /**
     * Defaults to the R.style.HMUI_TipDialog theme.
     */
    constructor(context: Context) : this(context, R.style.HMUI_TipDialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    class LoadingDialogBuilder constructor(
            val context: Context
    ) {

        // Empty text makes build() hide the tip view with GONE.
        var tipWord = "加载中"

        var cancelable = true


        fun withTipWord(tipWord: String): LoadingDialogBuilder {
            this.tipWord = tipWord
            return this
        }

        fun withCancelable(cancelable: Boolean): LoadingDialogBuilder {
            this.cancelable = cancelable
            return this
        }

        fun build(): LoadingDialog {
            val dialog = LoadingDialog(context)
            dialog.setCancelable(cancelable)
            dialog.setContentView(R.layout.layout_hmui_loading_vertical_dialog)
            // This lookup must follow setContentView, since the tip view exists only once the
            // layout is inflated.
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
