/*
 * Base implementation of LaunchTask with defaults: background priority, no dependencies, enabled,
 * auto-run, not on the main thread, and run on the shared executor from ExecutorHolder. A
 * CountDownLatch sized by the dependency count gates execution: each finished dependency calls
 * markReady, and awaitDependencies blocks until all of them have. A finished flag and a finish
 * listener are held here for the runner to use.
 */
package com.cytavel.startup.dispatch;

import android.app.Application;
import android.os.Process;

import app.cytavel.executor.ExecutorHolder;

import com.cytavel.startup.TaskDispatcher;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * 启动器任务
 *
 */

public abstract class Task implements LaunchTask {

    protected CountDownLatch readyLatch;

    protected Application application = TaskDispatcher.getApplication();
    private boolean finished;

    private TaskFinishListener callback;

    public Task() {
        // getDependencies is called during construction, so an override runs before the subclass's
        // own fields are set. A null list gives a latch of zero, so awaitDependencies returns at
        // once; two dependencies give a count of 2, which needs two markReady calls.
        readyLatch = new CountDownLatch(getDependencies() == null ? 0 : getDependencies().size());
    }

    @Override
    public Executor getExecutor() {
        return getExecutorService();
    }

    public boolean isFinished(){
        return finished;
    }

    public void setFinished(boolean finished){
        this.finished = finished;
    }

    public ExecutorService getExecutorService(){
        return ExecutorHolder.getExecutorService();
    }

    public void setFinishCallback(TaskFinishListener callback) {
        this.callback = callback;
    }

    public TaskFinishListener getCallback() {
        return callback;
    }

    // 一个依赖任务完成
    public void markReady() {
        readyLatch.countDown();
    }

    // 等待依赖任务完成
    public void awaitDependencies() {
        try {
            // On interrupt the trace is printed and the method returns without waiting further, so
            // the task can run before its dependencies finish.
            readyLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getPriority() {
        return Process.THREAD_PRIORITY_BACKGROUND;
    }

    @Override
    public List<Class<? extends Task>> getDependencies() {
        return null;
    }

    @Override
    public boolean isMainThread() {
        return false;
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Runnable getFollowUp() {
        return null;
    }

    @Override
    public boolean isAutoRun() {
        return true;
    }

    public boolean isLazy() { return false; }

    /** Whether TaskDispatcher.await waits for this background task. */
    public boolean needWait() {
        return false;
    }

    /** Whether the task runs only in the app's main process; elsewhere it counts as done at once. */
    public boolean onlyInMainProcess() {
        return true;
    }

    private volatile boolean dispatched;

    public void setDispatched(boolean dispatched) {
        this.dispatched = dispatched;
    }
}
