/*
 * Pairs a task with a mutable priority and holds the task only weakly.
 */
package com.cytavel.bundlelibrary.h.a

import java.lang.ref.WeakReference

class PriorityEntry(dialogTask: DialogTask, var priority: Int) {

    var taskRef: WeakReference<DialogTask> = WeakReference(dialogTask)
}
