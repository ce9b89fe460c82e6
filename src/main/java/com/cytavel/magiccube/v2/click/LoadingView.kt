/*
 * UI surface for a loading indicator, short toasts and model-driven dialogs; showLoading's message
 * defaults to null.
 */
package com.cytavel.magiccube.v2.click

import com.cytavel.magiccube.v2.click.dialog.DialogModel

interface LoadingView {

    fun showLoading(message: String? = null)

    fun dismissLoading()

    fun showToast(message: String?)

    fun showDialog(dialog: DialogModel)
}
