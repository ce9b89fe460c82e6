/*
 * Collects Task objects, makes a TaskNodeBuilder for each, and turns them into linked TaskNode
 * objects. add registers each task by reference and by name, and expands TaskListProvider tasks
 * recursively. getTaskInfos links each builder to the builders named as its dependencies and
 * builds the node list. It builds lazily and rebuilds only after a task has been added. Each
 * node's callback runs the task, then its follow-up, then its finish listener.
 */
package com.cytavel.startup.v2.adapter;

import com.cytavel.startup.dispatch.Task;
import com.cytavel.startup.dispatch.TaskFinishListener;
import com.cytavel.startup.v2.task.ThreadMode;
import com.cytavel.startup.v2.task.impl.TaskNode;
import com.cytavel.startup.v2.task.impl.TaskNodeBuilder;
import com.cytavel.startup.v2.task.inter.TaskAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DependencyGraph implements TaskGraph<Task> {

    /**
     * Cleared by add and set by buildNodes, so getTaskInfos rebuilds only after new tasks have
     * arrived.
     */
    private boolean sorted = false;
    /**
     * 原数据
     */
    private final List<Task> tasks = new ArrayList<>(64);
    /**
     * Keyed by descriptor name, which is the class name or a delegating task's own name. A later
     * task with the same name replaces the earlier entry.
     */
    private final Map<String, Task> nameToTask = new HashMap<>(64);
    private final Map<Task, TaskNodeBuilder> taskToNode = new HashMap<>(64);
    private final List<TaskNode> nodes = new ArrayList<>(64);

    /**
     * 加入任务列表
     */
    @Override
    public DependencyGraph add(Task task) {
        // The duplicate check uses equals through a linear scan of the list.
        if (tasks.contains(task)) {
            return this;
        }
        tasks.add(task);
        TaskNodeBuilder builder = createNode(task);
        taskToNode.put(task, builder);
        nameToTask.put(builder.getDescriptor().getName(), task);
        sorted = false;
        // The provider is registered first, then each task it supplies goes through add, so
        // duplicates among them are skipped.
        if (task instanceof TaskListProvider) {
            addProvider((TaskListProvider) task);
        }
        return this;
    }

    /**
     * 获取TaskListProvider拿到所有任务
     */
    @Override
    public DependencyGraph addProvider(TaskListProvider taskDataProvider) {
        List<DelegatingTask> providerTask = taskDataProvider.getTasks();
        if (providerTask != null) {
            for (DelegatingTask task : providerTask) {
                add(task);
            }
        }
        return this;
    }

    @Override
    public List<TaskNode> getTaskInfos() {
        if (!sorted) {
            buildNodes();
        }
        return nodes;
    }

    /**
     * 建立节点
     */
    private DependencyGraph buildNodes() {
        nodes.clear();
        for (Task task : tasks) {
            TaskNodeBuilder builder = taskToNode.get(task);
            linkNode(builder, task);
            TaskNode node = builder.build();
            nodes.add(node);
        }
        sorted = true;
        return this;
    }

    /**
     * 执行关联
     */
    private void linkNode(TaskNodeBuilder builder, Task task) {
        if(task==null||builder==null){return;}
        // Names come from TaskInfoAdapter and mix delegating names with class names. Names with no
        // registered task are skipped in linkDependency.
        for (String name : builder.getDescriptor().getDependencies()) {
            linkDependency(builder, name);
        }
    }

    /**
     * 关联任务
     */
    private void linkDependency(TaskNodeBuilder builder, String name) {
        Task dependentTask = nameToTask.get(name);
        TaskNodeBuilder dependentBuilder = taskToNode.get(dependentTask);
        if (dependentTask != null && dependentBuilder != null) {
            // Linking goes both ways: the dependency records this node as a successor, and this
            // builder records the dependency.
            dependentBuilder.addSuccessor(builder.build());
            builder.addDependency(dependentBuilder.build());
        }
    }

    @Override
    public TaskNodeBuilder createNode(final Task task) {

        TaskNodeBuilder builder = new TaskNodeBuilder();
        // The thread mode and wait flag are read once, when the task is added.
        builder.setThreadMode(task.isMainThread() ? ThreadMode.MAIN : ThreadMode.ASYNC);
        builder.setNeedWait(task.needWait());
        builder.setDescriptor(new TaskInfoAdapter(task));
        builder.setCallback(new TaskAction() {
            @Override
            public void onStart() {
                if (task != null) {
                    // The order is execute, then the follow-up, then the finish listener, all on
                    // the thread that runs the node. If execute throws, neither of the later two
                    // runs.
                    task.execute();
                    Runnable runnable = task.getFollowUp();
                    if (runnable != null) {
                        runnable.run();
                    }
                    TaskFinishListener listener = task.getCallback();
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            }
        });
        return builder;
    }
}
