/*
 * Runs an app startup flow. start first runs each added TaskStep on the caller's thread, then
 * pre-inflates the views registered through addListener, then runs the task nodes in order on the
 * shared executor while the caller waits up to timeoutMillis. Nodes are keyed by index in a
 * SparseArray, which iterates in ascending key order, so lower indices run first and each node
 * finishes its own wait before the next one begins.
 */
package com.cytavel.startup.task;

import android.content.Context;
import android.util.SparseArray;

import app.cytavel.executor.ExecutorHolder;

import com.cytavel.startup.view.PreInflater;
import com.cytavel.startup.view.ViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class TaskFlow {

    private static final long DEFAULT_TIMEOUT = 5000L;

    private Context context;
    private String tag = "HBTasks";
    private SparseArray<TaskNode> nodes;
    private List<TaskStep> steps;
    private Map<String, Integer> taskIndex;

    // 1：未开始，0：已开始
    private int state;
    private long timeoutMillis = DEFAULT_TIMEOUT;
    private boolean cancelled = false;

    public TaskFlow(Context context){
        this.context = context;
        this.state = 1;
        nodes = new SparseArray<>();
        steps = new ArrayList<>();
        taskIndex = new HashMap<>();
    }

    public TaskFlow addStep(TaskStep step){
        steps.add(step);
        return this;
    }

    public TaskFlow addTask(int idx, StartupTask task){
        if (task != null){
            TaskNode node = nodes.get(idx);
            if (node == null){
                node = new TaskNode(idx);
                nodes.put(idx, node);
            }
            node.addTask(task);
            // A later task with the same name overwrites the earlier index.
            taskIndex.put(task.getName(), idx);
        }
        return this;
    }

    public TaskFlow addListener(ViewItem item){
        PreInflater.getInstance().items.add(item);
        return this;
    }

    public void setTimeout(long ms){
        this.timeoutMillis = ms;
    }

    public void cancel(){
        cancelled = true;
    }

    private void runSteps(){
        for(TaskStep step : steps){
            step.execute();
        }
    }

    public void initStartup(){
        PreInflater.getInstance().preInflateAll(context);
    }

    public void start(){
        // state becomes 0 only after the wait below, so a second call made after that throws.
        if (state != 1){
            throw new RuntimeException("Error! Flow has already started.");
        }
        runSteps();
        initStartup();
        Future future = ExecutorHolder.getExecutorService().submit(() -> runNodes());
        try {
            // A timeout or any other failure is swallowed; on timeout, start returns while the
            // remaining nodes keep running in the background. With the default 5000 ms, nodes that
            // need 7 s give control back after 5 s.
            future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        }catch (Exception e)
        {}
        state = 0;
    }


    private Boolean runNodes() throws Exception{
        int num = nodes.size();
        for (int i = 0; i < num; i++) {
            if (cancelled){
                return false;
            }
            TaskNode node = nodes.valueAt(i);
            node.execute();
        }
        return true;
    }
}
