/*
 * Picks the single dialog on screen by numeric priority. Platform dialogs compete against every
 * business line, while a business dialog competes only against the last platform dialog and its
 * own line. Each enqueue either dismisses the current task and shows the new one, or calls
 * onRejected on the new one, and reports shown, replaced or rejected to UbtTracker. Callers must
 * report closings through releaseTask or releaseDialog so the current task is cleared, and
 * releaseAll resets every threshold.
 */
package com.cytavel.bundlelibrary.h.a

import android.app.Dialog
import android.content.Context
import android.util.Log
import com.cytavel.bundlelibrary.events.UbtTracker

object DialogManager {

    private const val TAG = "HBDialogManager"
    /**
     * The task now on screen, shared by both enqueue paths; only this task is dismissed when a
     * higher priority arrives.
     */
    private var currentTask: DialogTask? = null
    /**
     * The last shown platform dialog; its priority remains the platform threshold after the dialog
     * closes, until releaseAll sets it to zero.
     */
    private var currentEntry: PriorityEntry? = null
    /**
     * Priority of currentTask, kept only so it can be reported when that task is replaced.
     */
    private var currentPriority: Int = 0

    /**
     * 分为业务线弹窗以及非业务线弹窗
     * 非业务线弹窗：优先级必须在1-999或者2001-3000之间，需高于当前非业务线弹窗及所有业务线弹窗的优先级才能展示
     * 业务线弹窗：优先级必须在1000-2000之间，只与当前非业务线弹窗及同一业务线的弹窗比较，
     * 无法阻碍其它业务线的展示
     * */

    private val entries = HashMap<String, PriorityEntry>()

    //优先级更高的弹窗会关闭当前弹窗并立即展示
    fun enqueueTask(context: Context, priority: Int, dialogTask: DialogTask) {
        // A priority outside both ranges is dropped with a log entry, without onRejected and
        // without tracking.
        if (priority !in PriorityRanges.platformRange && priority !in PriorityRanges.overflowRange) {
            Log.e(TAG, "非业务线弹窗优先级必须在1~999或者2001~3000之间")
            return
        }
        // The new priority must beat both the last platform priority and the highest priority any
        // business line has shown; for example, after business 1500, a platform 800 is rejected
        // while 2500 replaces it.
        if (priority > maxOf(currentEntry?.priority ?: 0, maxEntryPriority())) {
            currentTask?.let {
                // Errors from dismissing or tracking the old task are swallowed so the new dialog
                // still shows.
                try {
                    it.dismiss()
                    UbtTracker.trackPlatformVariable("priorityDialog", HashMap<String, String>().apply {
                        put("result", DialogShowResult.replaced)
                        put("priority", currentPriority.toString())
                        put("business", "platform")
                    })
                } catch (ignore: Exception) {
                }
            }
            dialogTask.show()
            UbtTracker.trackPlatformVariable("priorityDialog", HashMap<String, String>().apply {
                put("result", DialogShowResult.shown)
                put("priority", priority.toString())
                put("business", "platform")
            })
            currentTask = dialogTask
            currentPriority = priority
            // Business entries are left untouched, so platform and business thresholds are tracked
            // separately.
            currentEntry = PriorityEntry(dialogTask, priority)
        } else {
            // A rejected task is not stored anywhere and must be enqueued again to get another
            // chance.
            dialogTask.onRejected()
            UbtTracker.trackPlatformVariable("priorityDialog", HashMap<String, String>().apply {
                put("result", DialogShowResult.rejected)
                put("priority", priority.toString())
                put("business", "platform")
            })
        }
    }

    /**
     * Wraps the plain Dialog so releaseDialog can later match the dialog through its wrapper.
     */
    fun enqueueDialog(context: Context, priority: Int, dialog: Dialog) {
        enqueueTask(context, priority,  DialogDialogTaskImpl(dialog))
    }

    //按businessType分别记录各业务线的弹窗
    fun enqueueBusinessTask(context: Context, priority: Int, dialogTask: DialogTask, businessType: String) {
        if (priority !in PriorityRanges.businessRange) {
            Log.e(TAG, "业务弹窗优先级必须在1000-2000之间")
            return
        }
        // The priority is compared only with the last platform priority and this line's own entry;
        // for example, with no platform dialog recorded, a 1200 from line A replaces an 1800 that
        // line B is showing.
        if (priority > maxOf(currentEntry?.priority ?: 0, entries[businessType]?.priority ?: 0)) {
            currentTask?.let {
                try {
                    it.dismiss()
                    UbtTracker.trackPlatformVariable("priorityDialog", HashMap<String, String>().apply {
                        put("result", DialogShowResult.replaced)
                        put("priority", currentPriority.toString())
                        put("business", "platform")
                    })
                } catch (ignore: Exception) {

                }
            }
            dialogTask.show()
            UbtTracker.trackPlatformVariable("priorityDialog", HashMap<String, String>().apply {
                put("result", DialogShowResult.shown)
                put("priority", priority.toString())
                put("business", businessType)
            })
            currentTask = dialogTask
            currentPriority = priority
            // The entry stays after the dialog closes, so this line later needs a higher priority
            // than its last shown one until releaseAll clears the entries.
            entries[businessType] = PriorityEntry(dialogTask, priority)
        } else {
            dialogTask.onRejected()
            UbtTracker.trackPlatformVariable("priorityDialog", HashMap<String, String>().apply {
                put("result", DialogShowResult.rejected)
                put("priority", priority.toString())
                put("business", businessType)
            })
        }
    }

    fun enqueueBusinessDialog(context: Context, priority: Int, dialog: Dialog, businessType: String) {
        enqueueBusinessTask(context, priority, DialogDialogTaskImpl(dialog), businessType)
    }

    /**
     * Returns the highest priority across all business lines, or 0 when no line has shown a
     * dialog.
     */
    private fun maxEntryPriority(): Int {
        var max = 0
        entries.values.map {
            it.priority
        }.forEach {
            if (it > max) {
                max = it
            }
        }
        return max
    }

    //弹窗关闭回调
    fun releaseTask(dialogTask: DialogTask?) {
        // Clears only currentTask; currentEntry and the business entries keep their priorities, so
        // the thresholds stay raised.
        currentTask?.let { current ->
            dialogTask?.run {
                // A late callback from a task that was already replaced does not clear the newer
                // one.
                if (current == dialogTask) {
                    currentTask = null
                    currentPriority = 0
                } else {
                    Log.e(TAG, "current dialog not match")
                }
            }
        }
    }

    //弹窗关闭回调
    fun releaseDialog(dialog: Dialog?) {
        dialog?.run {
            currentTask?.run {
                // Matches only when the current task is a wrapper that enqueueDialog or
                // enqueueBusinessDialog created around this same dialog; other DialogTask
                // implementations must use releaseTask.
                if (this is DialogDialogTaskImpl && this.dialog == dialog) {
                    currentTask = null
                    currentPriority = 0
                } else {
                    Log.e(TAG, "current dialog not match")
                }
            }
        }
    }

    fun releaseAll() {
        currentEntry?.run {
            // Resets the platform threshold; the business entries are cleared below.
            priority = 0
        }
        entries.clear()
        // The current dialog is dismissed, not just forgotten, before the state is reset.
        currentTask?.run {
            dismiss()
        }
        currentTask = null
        currentPriority = 0
    }
}
