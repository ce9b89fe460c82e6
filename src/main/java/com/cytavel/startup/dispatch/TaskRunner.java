/*
 * Runnable that runs one Task on whichever thread executes it: it blocks on the task's dependency
 * latch, runs the task, records timing, then runs its follow-up, notifies the dispatcher's
 * TaskCallback and finally the task's own finish listener. Wait and run times are logged, and the
 * run time is also recorded to TaskUbtCollector.
 */
package com.cytavel.startup.dispatch;

import android.os.Looper;

import com.cytavel.startup.util.StartupLog;
import com.cytavel.startup.util.TaskCallback;
import com.cytavel.startup.util.TaskUbtBean;
import com.cytavel.startup.util.TaskUbtCollector;

public class TaskRunner implements Runnable {

    static final String TAG = "DispatchRunnable,";

    private Task task;
    private TaskCallback callback;

    public TaskRunner(Task task, TaskCallback callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void run() {
        long startWaitTime = System.currentTimeMillis();
        // Time spent here is the dependency wait; for example, starting at 100 ms and being
        // released at 130 ms gives a waitTime of 30.
        task.awaitDependencies();
        long waitTime = System.currentTimeMillis() - startWaitTime;

        long runTime = System.currentTimeMillis();
        task.execute();
        reportCost(runTime, waitTime);

        Runnable followUp = task.getFollowUp();
        if (followUp != null) {
            followUp.run();
        }
        if (callback != null) {
            // Both callback methods fire back to back, and only after execute and the follow-up
            // have returned.
            callback.onTaskStart(task);
            callback.onTaskDone(task);
        }
        StartupLog.info(TAG + ">>>" + "finish，" + task.getClass().getSimpleName());

        if (task.getCallback() != null) {
            task.getCallback().onFinish();
        }
    }

    /**
     * 用于分析任务执行时间
     */
    private void reportCost(long startTime, long waitTime) {
        long costTime = System.currentTimeMillis() - startTime;

        if (StartupLog.isEnabled()) {
            boolean needWait = task.isMainThread() || Looper.getMainLooper() == Looper.myLooper();
            StartupLog.info(TAG + "costTimeDetail，" + task.getClass().getSimpleName()
                    + "， wait == " + waitTime
                    + "，runTime ==  " + costTime + "   isMain "
                    + (Looper.getMainLooper() == Looper.myLooper())
                    + "， needWait " + needWait
                    + "， ThreadId ==" + (Thread.currentThread().getId())
                    + "， ThreadName == " + Thread.currentThread().getName());
        }
        // The record is added whether or not logging is enabled, and its cost covers only execute,
        // not the dependency wait.
        TaskUbtCollector.getInstance()
                .addTaskRecord(task.getClass().getSimpleName(), costTime + "", TaskUbtBean.TASK_PHASE_APP_INIT, "task");
    }

}
