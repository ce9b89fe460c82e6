/*
 * Base listener with empty start and finish hooks, so subclasses override only the hooks they
 * need.
 */
package com.cytavel.startup.util;

import com.cytavel.startup.dispatch.Task;

public abstract class TaskCallback {

    /**
     * 任务结束时触发
     */
    public void onTaskDone(Task task) {

    }

    /**
     * 任务开始执行时触发
     */
    public void onTaskStart(Task task) {

    }
}
