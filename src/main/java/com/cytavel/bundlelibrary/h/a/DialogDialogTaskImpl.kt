/*
 * Adapts a nullable Dialog to DialogTask; with a null dialog every call does nothing, and
 * rejection never does anything.
 */
package com.cytavel.bundlelibrary.h.a

import android.app.Dialog

class DialogDialogTaskImpl(var dialog: Dialog?):DialogTask {
    override fun show() {
        dialog?.show()
    }

    override fun onRejected() {
    }

    override fun dismiss() {
        dialog?.let {
            if (it.isShowing){
                it.dismiss()
            }
        }
    }

}
