/*
 * Shows a MagicBoxLayout in a dialog tied to the layout's activity. When params.cancelable is true
 * it uses WKDialogV2, otherwise WKDialog. The dialog is created on the first show and reused
 * afterwards, so the variant is fixed at creation. Dismissal goes through dismissWithFlag, which
 * stores a flag that the dismiss listener reports to InsertStateListener after refreshing the
 * layout.
 */
package com.cytavel.magiccube.loader.insert

import android.app.Dialog
import android.view.View
import com.cytavel.magiccube.loader.DialogParams
import com.cytavel.magiccube.util.ActivityUtils
import com.cytavel.magiccube.widget.MagicBoxLayout

/**
 * 弹框逻辑实现
 */
class InsertDialogController(private val magicBoxLayout: MagicBoxLayout,
                             private val params: DialogParams) : InsertController {


    /**
     * Resolved once from the layout's context on first use and then cached, even if it was null.
     */
    private val activity by lazy { ActivityUtils.getActivity(magicBoxLayout.context) }

    private var listener: InsertStateListener? = null
    private var dialog: Dialog? = null
    private var dismissResult = false

    override fun setListener(listener: InsertStateListener) {
        this.listener = listener
    }

    override fun show() {
        val activity = activity
        // Without a live activity nothing is created or shown, and no listener is called.
        if (activity == null || !ActivityUtils.isActivityAlive(activity)) {
            return
        }
        // An existing dialog is reused in either branch, so the cancelable check only matters for
        // the first show.
        val dialog = if (params.cancelable) {
            dialog ?: WKDialogV2.create(activity, magicBoxLayout, params)
        } else {
            dialog ?: WKDialog.create(activity, magicBoxLayout, params)
        }
        // Both listeners are set again on every show, replacing the earlier ones on a reused
        // dialog.
        dialog.setOnShowListener { listener?.onShow() }
        dialog.setOnDismissListener {
            magicBoxLayout.refreshAll()
            listener?.onDismiss(dismissResult)
        }
        dialog.show()
        this.dialog = dialog
    }

    /**
     * The flag must be stored before dismiss() because the dismiss listener reads it. It is kept
     * afterwards, so a later back-key or outside-tap dismissal reports whatever value was set
     * last.
     */
    override fun dismissWithFlag(result: Boolean) {
        this.dismissResult = result
        dialog?.dismiss()
    }

    override fun isShowing(): Boolean {
        return dialog?.isShowing ?: false
    }

    /**
     * Reports false to onDismiss.
     */
    override fun dismiss() {
        dismissWithFlag(false)
    }

    override fun getView(): View {
        return magicBoxLayout
    }
}
