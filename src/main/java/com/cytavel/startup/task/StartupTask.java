/*
 * Runnable startup task that can be chained to one other task. run waits on its own monitor until
 * the task it depends on has finished, then executes, posts itself to a main-looper Handler so
 * onMainThread runs on the main thread, counts down an optional latch and wakes its dependent. The
 * latch is how TaskNode waits for tasks marked needWait.
 */
package com.cytavel.startup.task;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cytavel.startup.TaskDispatcher;
import com.cytavel.startup.util.StartupLog;

import java.util.concurrent.CountDownLatch;

public abstract class StartupTask implements Runnable {

    private static final int MSG_TASK_DONE = 1;
    private static final String TAG_CLASS_NAME = "com.cytavel.startup.launcher.taskload.HBTask";

    private static MainHandler sHandler;
    protected Application application = TaskDispatcher.getApplication();

    private boolean needWait = true;
    // 1：未执行，0：执行中或已完成
    private int state;
    private volatile boolean finished;
    private CountDownLatch latch;

    private String taskName;
    private StartupTask dependent;
    private StartupTask dependency;


    public StartupTask(String name, boolean need) {
        this.needWait = need;
        this.taskName = name;
        state = 1;
    }

    protected abstract void execute();

    @Override
    public void run() {
        // 依赖任务尚未完成时，等待其完成后的通知
        if(dependency != null){
            // The finished check and the wait share the lock the dependency takes before it
            // notifies, so a finish between the check and the wait cannot be missed. An interrupt
            // is swallowed and the task runs anyway.
            synchronized (this){
                try {
                    if(!dependency.finished){
                        this.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }
        state = 0;
        long begin = System.currentTimeMillis();
        execute();
        // Only the message is queued here, so onMainThread may run on the main thread before or
        // after the code below.
        getHandler().obtainMessage(MSG_TASK_DONE, this).sendToTarget();
        long end = System.currentTimeMillis();
        StartupLog.info(taskName + " cost == " + (end - begin));
        if (latch != null){
            latch.countDown();
        }

        if (dependent != null){
            synchronized (dependent) {
                finished = true;
                dependent.notify();
            }
        }
        finished = true;
        state = 0;
    }

    public boolean isNeedWait() {
        return needWait;
    }

    public void setLatch(CountDownLatch countDownLatch) {

        latch = countDownLatch;
    }

    /**
     * A task keeps one dependency and one dependent, so a later call replaces the earlier link.
     */
    public void dependsOn(StartupTask task){
        this.dependency = task;
        dependency.setDependent(this);
    }

    void setDependent(StartupTask task){
        this.dependent = task;
    }

    public int getState() {
        return state;
    }

    public String getName(){
        return taskName;
    }

    protected void onMainThread(){

    }

    private static Handler getHandler(){
        // Lazily creates one shared handler under the class lock.
        synchronized (StartupTask.class) {
            if (sHandler == null) {
                sHandler = new MainHandler();
            }
            return sHandler;
        }
    }

    private static class MainHandler extends Handler{
        public MainHandler(){
            super(Looper.getMainLooper());
        }
        public void handleMessage(Message message) {
            int i = message.what;
            if (i == MSG_TASK_DONE) {
                final StartupTask task = (StartupTask) message.obj;
                task.onMainThread();
            }
        }
    }
}
