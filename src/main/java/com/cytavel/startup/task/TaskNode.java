/*
 * Holds tasks that start together on the shared executor when execute is called. Tasks that don't
 * need a wait are submitted at once; the rest share one CountDownLatch, and execute blocks until
 * they all count down or waitMillis passes, whichever comes first.
 */
package com.cytavel.startup.task;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.cytavel.executor.ExecutorHolder;

/**
 * 任务列表
 * 列表内的任务将同时执行
 * */
class TaskNode {

    private static final String TAG = "HBTaskNode";

    private static final long DEFAULT_WAIT_MILLIS = 1500L;

    private List<StartupTask> tasks = new LinkedList<>();

    private int index;
    private int state;
    private long waitMillis = DEFAULT_WAIT_MILLIS;

    public TaskNode(int index) {
        this.index = index;
        this.state = 1;
    }

    public TaskNode addTask(StartupTask task){
        tasks.add(task);
        return this;
    }

    public int getState(){
        return state;
    }

    public int getTaskState(String taskName){
        for(StartupTask task : tasks){
            if(task.getName().equals(taskName)){
                return task.getState();
            }
        }
        // An unknown name returns 0, the same value as a task that has started.
        return 0;
    }

    public TaskNode setWaitMillis(long ms){
        this.waitMillis = ms;
        return this;
    }

    public void execute(){
        state = 0;

        List<StartupTask> mustWaitToEnterNextNodeTasks = new LinkedList<>();

        ExecutorService executorService = ExecutorHolder.getExecutorService();
        for(StartupTask task : tasks){

            if(task.isNeedWait()){
                mustWaitToEnterNextNodeTasks.add(task);
            }else {
                executorService.submit(task);
            }
        }

        if(mustWaitToEnterNextNodeTasks.size() > 0){
            // Example: two needWait tasks give a count of 2, and each StartupTask counts down
            // after its execute. With the default 1500 ms, the node moves on after 1.5 s even if
            // one task is still running.
            CountDownLatch latch = new CountDownLatch(mustWaitToEnterNextNodeTasks.size());
            for(StartupTask task : mustWaitToEnterNextNodeTasks){
                task.setLatch(latch);
                executorService.submit(task);
            }

            try {
                latch.await(waitMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {

            }
        }
        state = 0;
    }
}
