/*
 * Runs queued startup tasks one at a time while the calling thread's message queue is idle. Tasks
 * are queued with addTask, then start registers an idle handler on the current thread's Looper
 * queue. Each idle pass takes one task and skips it if it is limited to the main process and this
 * process is not the main one. Otherwise the task runs inline or on the shared executor. Runners
 * report back through onTaskDone, which counts finished tasks.
 */
package com.cytavel.startup.util;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import app.cytavel.executor.ExecutorHolder;
import com.cytavel.startup.TaskDispatcher;
import com.cytavel.startup.dispatch.Task;
import com.cytavel.startup.dispatch.TaskRunner;

import java.util.LinkedList;
import java.util.Queue;

public class DelayInitDispatcher extends TaskCallback {
    static final String LOG_PREFIX = "DelayInitDispatcher,";
    private Context context;
    private Queue<Task> pendingTasks = new LinkedList<>();
    private int concurrency = 0;
    private int finishedCount;
    private MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            // Only one task is taken per idle pass, so the looper can go back to pending messages
            // between tasks.
            if (pendingTasks.size() > 0) {
                Task task = pendingTasks.poll();
                if (!task.onlyInMainProcess() || TaskDispatcher.isMainProcess()) {
                    TaskRunner runner = new TaskRunner(task, DelayInitDispatcher.this);
                    if (task.isMainThread()) {
                        // Main-thread tasks run inline on the thread that called start, so start
                        // has to be called on the main thread for this to hold.
                        runner.run();
                    } else {
                        ExecutorHolder.getExecutor().execute(runner);
                    }
                }
            }
            StartupLog.info(LOG_PREFIX+Thread.currentThread().getName());
            // Returning true keeps the handler registered. Once the queue is empty it returns
            // false and is removed, so tasks added later need another call to start.
            return !pendingTasks.isEmpty();
        }
    };

    public DelayInitDispatcher(Context context) {
        this.context = context;
    }

    public void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    public DelayInitDispatcher addTask(Task task) {
        pendingTasks.add(task);
        return this;
    }

    public void start() {
        // Registers on the calling thread's queue, so that thread needs a Looper.
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    @Override
    public synchronized void onTaskDone(Task task) {
        finishedCount++;
        StartupLog.info(LOG_PREFIX+task.getClass().getSimpleName() + " is markTaskDone,finishTaskCount == " + finishedCount);
    }
}
