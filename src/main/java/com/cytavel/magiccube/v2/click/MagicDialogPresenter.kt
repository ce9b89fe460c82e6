/*
 * Implements LoadingView with the LoadingDialog and HMUIAlertDialogs builders and Android Toast.
 * The Context is held weakly, so each call returns quietly once it is collected, and loading and
 * dialog calls also stop when ActivityUtils reports the activity not alive. One loading dialog is
 * built lazily and reused until dismissLoading clears it. UI work runs inside runCatching, so
 * library failures are swallowed rather than thrown to callers.
 */
package com.cytavel.magiccube.v2.click

import android.app.Dialog
import android.content.Context
import android.view.View
import com.cytavel.magiccube.util.ActivityUtils
import com.cytavel.magiccube.v2.click.dialog.DialogModel
import com.cytavel.ui.app.dialog.HMUIAlertDialogs
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.ui.app.dialog.LoadingDialog
import android.widget.Toast
import java.lang.ref.WeakReference

internal class MagicDialogPresenter(
    context: Context,
) : LoadingView {

    /**
     * Weak so the presenter does not keep a finished screen's Context alive.
     */
    private val contextRef = WeakReference(context)
    private fun getContext(): Context? = contextRef.get()

    /**
     * Set by the first successful showLoading and reused afterwards, so later message arguments
     * are ignored until dismissLoading nulls it.
     */
    private var loadingDialog: Dialog? = null

    override fun showLoading(message: String?) {
        val context = getContext() ?: return
        if (!ActivityUtils.isActivityAlive(context)) {
            return
        }
        runCatching {
            if (loadingDialog == null) {
                // A null message falls back to the default tip; cancelling by back press or
                // outside touch does not clear loadingDialog, so the next call reshows the same
                // dialog.
                LoadingDialog.LoadingDialogBuilder(context)
                    .withTipWord(message ?: "正在加载...")
                    .build()
                    .apply {
                        setCanceledOnTouchOutside(true)
                        setCancelable(true)
                    }
                    .also {
                        // Assigned only after show returns, so a throwing show leaves the field
                        // null and the next call builds a fresh dialog.
                        it.show()
                        loadingDialog = it
                    }
            } else {
                loadingDialog?.let {
                    if (!it.isShowing) {
                        it.show()
                    }
                }
            }
        }
    }

    override fun dismissLoading() {
        kotlin.runCatching {
            loadingDialog?.let {
                it.dismiss()
            }
        }
        // Nulled outside runCatching so even a failed dismiss lets the next showLoading build a
        // new dialog.
        loadingDialog = null
    }

    override fun showToast(message: String?) {
        if (message.isNullOrBlank()) {
            return
        }
        val context = getContext() ?: return
        runCatching {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showDialog(dialog: DialogModel) {
        val context = getContext() ?: return
        if (!ActivityUtils.isActivityAlive(context)) {
            return
        }
        runCatching {
            // An explicit btnOrientation wins; otherwise three or more buttons go to the column
            // dialog, and zero to two buttons or a null list go to the row dialog.
            when {
                (dialog.btnOrientation == "column") -> showColumnDialog(
                    context, dialog
                )

                (dialog.btnOrientation == "row") -> showRowDialog(context, dialog)
                (dialog.buttons?.size ?: 0) > 2 -> showColumnDialog(context, dialog)
                else -> showRowDialog(context, dialog)
            }
        }
    }

    /**
     * Button type "stroke" maps to buttonType 1 and any other type to 0; a null
     * contentGravityCenter enables outside-touch cancel and a null showClose disables cancelling.
     */
    private fun showColumnDialog(context: Context, desc: DialogModel) {
        HMUIAlertDialogs.CheckableDialogBuilder(context)
            .setMessage(desc.title)
            .setCanceledOnTouchOutside(desc.contentGravityCenter ?: true)
            .setTitle(desc.content)
            .setCancelable(desc.showClose ?: false)
            .apply {
                // A null list adds no buttons; index is the position in desc.buttons and is passed
                // back on click.
                desc.buttons?.forEachIndexed { index, button ->
                    val contentConfig = IDialogContentProvider.ContentConfig()
                    contentConfig.buttonType =
                        if (button.type == "stroke") {
                            1
                        } else {
                            0
                        }
                    contentConfig.text = button.text
                    contentConfig.isVisible = true
                    contentConfig.clickListener = IDialogContentProvider.ClickListener {
                        onColumnButtonClicked(
                            desc, index, button, it
                        )
                    }
                    addButton(contentConfig)
                }
            }
            .build().show()
    }

    /**
     * Notifies the model's listener, if set, before dismissing the dialog that holds the clicked
     * view.
     */
    private fun onColumnButtonClicked(
        desc: DialogModel, index: Int, button: DialogModel.DialogButton, view: View
    ) {
        desc.buttonListener?.onButtonClick(index, button)
        HMUIAlertDialogs.dismissDialog(view)
    }

    /**
     * Same button mapping as showColumnDialog, built with MessageDialogBuilder.
     */
    private fun showRowDialog(context: Context, desc: DialogModel) {
        HMUIAlertDialogs.MessageDialogBuilder(context)
            .setMessage(desc.title)
            .setTitle(desc.content)
            .setCanceledOnTouchOutside(desc.contentGravityCenter ?: true)
            .setCancelable(desc.showClose ?: false)
            .apply {
                desc.buttons?.forEachIndexed { index, button ->
                    val contentConfig = IDialogContentProvider.ContentConfig()
                    contentConfig.buttonType =
                        if (button.type == "stroke") {
                            1
                        } else {
                            0
                        }
                    contentConfig.text = button.text
                    contentConfig.isVisible = true
                    contentConfig.clickListener =
                        IDialogContentProvider.ClickListener { onRowButtonClicked(desc, index, button, it) }
                    addButton(contentConfig)
                }
            }
            .build().show()
    }

    private fun onRowButtonClicked(
        desc: DialogModel, index: Int, button: DialogModel.DialogButton, view: View
    ) {
        desc.buttonListener?.onButtonClick(index, button)
        HMUIAlertDialogs.dismissDialog(view)
    }

}
