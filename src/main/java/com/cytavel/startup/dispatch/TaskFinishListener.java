/*
 * Callback that TaskRunner invokes as its last step after a task runs.
 */
package com.cytavel.startup.dispatch;

/**
 * 任务完成监听
 *
 */

public interface TaskFinishListener {
    void onFinish();
}
