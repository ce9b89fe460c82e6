/*
 * Keeps at most one dialog task on screen together with its priority. show lets a new task replace
 * the current one only when its priority is strictly higher: it dismisses the old task first and
 * otherwise rejects the new one. showDialog and dismissDialog wrap plain Android dialogs in
 * DialogDialogTaskImpl so they share this path. The dismiss methods only clear the stored task and
 * reset the priority to 0; they do not close anything. A caller must call one of them when its
 * dialog goes away, or every later dialog of lower or equal priority stays rejected.
 */
package com.cytavel.bundlelibrary.dialogpriority

import android.app.Dialog
import android.content.Context
import com.cytavel.android.component.logger.core.LoggerManager
import com.cytavel.bundlelibrary.h.a.DialogTask
import com.cytavel.bundlelibrary.h.a.DialogDialogTaskImpl

class PageDialogManager {

    private var currentTask: DialogTask? = null

    private var currentPriority = 0


    /**
     * The stored priority starts at 0, so with nothing held any priority of 1 or more shows, while
     * 0 or below is rejected. With 3 held, a new 3 is rejected because ties lose, and a 5
     * dismisses the 3 and is shown.
     */
    fun show(context: Context, priority: Int, dialogTask: DialogTask) {
        //只有优先级更高的弹窗才能替换当前弹窗
        if (priority > currentPriority) {
            if (currentTask != null) {
                // Any exception from dismiss is swallowed so the new task is still shown; when
                // dismiss throws, the log line is skipped.
                try {
                    currentTask?.dismiss()
                    LoggerManager.log(TAG,"当前屏幕展示的优先级"+currentPriority+"的弹窗被关闭")
                } catch (e: Exception) {
                }
            }
            dialogTask.show()
            LoggerManager.log(TAG,"优先级"+priority+"的弹窗显示")
            currentTask = dialogTask
            currentPriority = priority
        } else {
            dialogTask.onRejected()
            LoggerManager.log(TAG,"优先级"+priority+"的弹窗因为优先级太低没展示出来,已经展示过的最高"+currentPriority)
        }
    }

    /**
     * dialog优先级版本的show
     */
    fun showDialog(context: Context, priority: Int, dialog: Dialog) {
        // The wrapper keeps the dialog, which lets dismissDialog match this call later.
        show(context, priority, DialogDialogTaskImpl(dialog))
    }

    /**
     * 清理当前持有的DialogTask
     *
     */
    fun dismissTask(dialogTask: DialogTask?) {
        if (currentTask == null) return
        if (dialogTask == null) return
        // A task that does not match is left in place, so a stale dismiss cannot clear a newer,
        // higher-priority task.
        if (currentTask == dialogTask) {
            currentTask = null
            LoggerManager.log(TAG,"当前dialog dismiss "+currentPriority)
            // Back at 0, any positive priority can show next.
            currentPriority = 0
        } else {
            LoggerManager.log(TAG,"current dialog not match")
        }
    }

    /**
     * dialog优先级版本的dismissDialog
     */
    fun dismissDialog(dialog: Dialog?) {
        if (dialog == null) return
        if (currentTask == null) return
        // This matches only a task created through showDialog, comparing its wrapped dialog with
        // ==; tasks passed to show directly must be cleared through dismissTask.
        if (currentTask is DialogDialogTaskImpl) {
            if ((currentTask as DialogDialogTaskImpl).dialog == dialog) {
                currentTask = null
                LoggerManager.log(TAG,"当前dialog dismiss "+currentPriority)
                currentPriority = 0
                return
            }
        }
        LoggerManager.log(TAG,"current dialog not match")
    }

    companion object{
        private const val TAG = "PageDialogManager"

    }
}
