/*
 * Keeps one spinner dialog and one text dialog for a Context. Every show call builds a fresh
 * dialog, and the matching dismiss call acts on the one built last. A dialog is only shown when
 * the context is an Activity that is not finishing or destroyed; for any other context it is built
 * but never shown. Dismiss calls do nothing unless the current dialog is showing, and exceptions
 * from dismiss are printed, not thrown.
 */
package com.cytavel.allpay.paycomponent.helper

import android.app.Activity
import android.content.Context
import com.cytavel.ui.app.dialog.HorizontalLoadingDialog
import com.cytavel.ui.app.dialog.LoadingDialog

internal class LoadingController(val context: Context) {

    private var loadingDialog: LoadingDialog? = null
    private var textDialog: HorizontalLoadingDialog? = null

    /**
     * cancelable decides whether the back key can cancel; touches outside the dialog never cancel
     * it.
     */
    fun showLoading(cancelable: Boolean = true) {
        loadingDialog = LoadingDialog
            .LoadingDialogBuilder(context)
            .withTipWord("")
            .build()
            .apply {
                this?.setCanceledOnTouchOutside(false)
            }
            .apply {
                this?.setCancelable(cancelable)
            }

        if (context is Activity && !context.isFinishing && !context.isDestroyed) {
            loadingDialog?.show()
        }
    }

    fun dismissLoading() {
        if (loadingDialog?.isShowing == true) {
            try {
                loadingDialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun showText(text: String, cancelable: Boolean = true) {
        textDialog = HorizontalLoadingDialog
            .HorizontalLoadingDialogBuilder(context)
            .withTipWord(text)
            .build()
            .apply {
                this?.setCanceledOnTouchOutside(false)
            }
            .apply {
                this?.setCancelable(cancelable)
            }

        if (context is Activity && !context.isFinishing && !context.isDestroyed) {
            textDialog?.show()
        }
    }

    fun dismissText() {
        if (textDialog?.isShowing == true) {
            try {
                textDialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
