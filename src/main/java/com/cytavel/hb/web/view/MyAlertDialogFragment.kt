/*
 * The arguments set by newInstance carry the texts across recreation. onConfirm lives only on the
 * instance, so it is null in a fragment the system rebuilds until it is assigned again.
 */
package com.cytavel.hb.web.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * The container's one-button alert as a DialogFragment (title, message, button text); onConfirm runs on the button.
 */
class MyAlertDialogFragment : DialogFragment() {

    var onConfirm: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws when the fragment was not made through newInstance or otherwise given arguments.
        val args = requireArguments()
        // Not cancelable, so back presses and outside taps do not dismiss it; only the button
        // does.
        isCancelable = false
        // A null or empty button text falls back to the platform OK string.
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(KEY_TITLE))
            .setMessage(args.getString(KEY_MESSAGE))
            .setPositiveButton(args.getString(KEY_BUTTON).takeUnless { it.isNullOrEmpty() } ?: getString(android.R.string.ok)) { _: DialogInterface, _: Int ->
                onConfirm?.invoke()
            }
            .create()
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_BUTTON = "button"

        fun newInstance(title: String, message: String, button: String): MyAlertDialogFragment {
            return MyAlertDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_TITLE, title)
                    putString(KEY_MESSAGE, message)
                    putString(KEY_BUTTON, button)
                }
            }
        }
    }
}
