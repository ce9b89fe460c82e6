/*
 * A loading dialog that uses the HMUI_Loading theme by default and is set up through a nested
 * builder. The builder collects the text, cancelability and an auto-dismiss delay. create inflates
 * the layout, applies these settings and returns the dialog without showing it.
 */
package com.cytavel.vehicle.ui.loading

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.TextView

import com.cytavel.vehicle.ui.R

class LoadingDialog(context: Context, themeResId: Int = R.style.HMUI_Loading) : Dialog(context, themeResId) {
    class LoadingDialogBuilder(val context: Context) {

        /**
         * An empty word hides the text view rather than showing blank text.
         */
        var word: String = "加载中"
        var cancelable: Boolean = true
        var delayMillis: Long = 0

        fun withWord(word: String): LoadingDialogBuilder {
            this.word = word
            return this
        }

        fun withCancelable(cancelable: Boolean): LoadingDialogBuilder {
            this.cancelable = cancelable
            return this
        }

        fun withDelayMillis(delayMillis: Long): LoadingDialogBuilder {
            this.delayMillis = delayMillis
            return this
        }

        fun create(): LoadingDialog {
            val progressDialog = LoadingDialog(context)
            progressDialog.setContentView(R.layout.hmui_common_layout_loading)
            progressDialog.setCancelable(cancelable)
            val tvWord = progressDialog.findViewById<TextView>(R.id.tvWord)
            tvWord.text = word
            tvWord.visibility = if (word.isEmpty()) View.GONE else View.VISIBLE
            if (delayMillis > 0) {
                // The delay is counted from create rather than show and is multiplied by 1000, so
                // withDelayMillis(3) dismisses after 3000 ms; 0 or less sets no timer.
                Handler().postDelayed({ dismissIfShowing(progressDialog) }, delayMillis * 1000)
            }
            return progressDialog
        }

        /**
         * The isShowing check makes the timer do nothing when the dialog was never shown or is
         * already closed.
         */
        private fun dismissIfShowing(dialog: LoadingDialog) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }

    }
}
