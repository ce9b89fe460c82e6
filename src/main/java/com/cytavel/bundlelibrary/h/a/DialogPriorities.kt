/*
 * Exposes DialogManager through static entry points and drops any enqueue request whose Activity
 * context is destroyed or finishing. A dropped request gets no onRejected call and no tracking
 * event. Release calls pass straight through with no context check, so closings are still reported
 * after the Activity ends.
 */
package com.cytavel.bundlelibrary.h.a

import android.app.Activity
import android.app.Dialog
import android.content.Context

class DialogPriorities {

    companion object {

        /**
         * Exceptions from DialogManager.releaseAll, such as a failing dismiss, are swallowed here.
         */
        fun releaseAll() {
            try {
                DialogManager.releaseAll()
            } catch (exception: Exception) {

            }
        }

        /**
         * Only an Activity can count as gone; any other Context always passes.
         */
        private fun isContextGone(context: Context): Boolean {
            if (context is Activity) {
                if (context.isDestroyed || context.isFinishing) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun enqueueTask(context: Context, priority: Int, dialogTask: DialogTask) {
            if (isContextGone(context)) return
            DialogManager.enqueueTask(context, priority, dialogTask)
        }

        @JvmStatic
        fun enqueueDialog(context: Context, priority: Int, dialog: Dialog) {
            if (isContextGone(context)) return
            DialogManager.enqueueDialog(context, priority, dialog)
        }

        @JvmStatic
        fun enqueueBusinessTask(context: Context, priority: Int, dialogTask: DialogTask, businessType: String) {
            if (isContextGone(context)) return
            DialogManager.enqueueBusinessTask(context, priority, dialogTask, businessType)
        }

        @JvmStatic
        fun enqueueBusinessDialog(context: Context, priority: Int, dialog: Dialog, businessType: String) {
            if (isContextGone(context)) return
            DialogManager.enqueueBusinessDialog(context, priority, dialog, businessType)
        }

        //弹窗关闭回调
        @JvmStatic
        fun releaseTask(dialogTask: DialogTask?) {
            DialogManager.releaseTask(dialogTask)
        }

        @JvmStatic
        fun releaseDialog(dialog: Dialog?) {
            DialogManager.releaseDialog(dialog)
        }
    }
}
