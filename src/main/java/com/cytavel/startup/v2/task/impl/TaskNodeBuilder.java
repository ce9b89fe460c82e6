/*
 * Collects a task's settings through chained setters and copies them onto a TaskNode in build,
 * creating a DefaultTask on first use. The descriptor supplies name, description and priority, so
 * it must be set before build is called.
 */
package com.cytavel.startup.v2.task.impl;

import com.cytavel.startup.v2.task.TaskStatus;
import com.cytavel.startup.v2.task.ThreadMode;
import com.cytavel.startup.v2.task.inter.TaskAction;
import com.cytavel.startup.v2.task.inter.TaskInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskNodeBuilder {
    TaskInfo descriptor;
    TaskAction callback;
    /**
     * Kept across build calls, so a second build rewires the same node instead of creating
     * another.
     */
    TaskNode node;

    ThreadMode threadMode = ThreadMode.ANY;
    List<TaskNode> dependencies = new ArrayList<>();
    List<TaskNode> successors = new ArrayList<>();
    boolean async = false;
    boolean needWait = false;

    public TaskInfo getDescriptor() {
        return descriptor;
    }

    public TaskNodeBuilder setDescriptor(TaskInfo descriptor) {
        this.descriptor = descriptor;
        return this;
    }

    public TaskNodeBuilder setCallback(TaskAction callback) {
        this.callback = callback;
        return this;
    }

    public TaskNodeBuilder setThreadMode(ThreadMode mode) {
        this.threadMode = mode;
        return this;
    }

    public TaskNodeBuilder addDependency(TaskNode node) {
        this.dependencies.add(node);
        return this;
    }

    public TaskNodeBuilder addSuccessor(TaskNode node) {
        this.successors.add(node);
        return this;
    }

    /**
     * A node that needs waiting for blocks TaskManager.await until it has run.
     */
    public TaskNodeBuilder setNeedWait(boolean needWait) {
        this.needWait = needWait;
        return this;
    }

    public TaskNodeBuilder setAsync(boolean async) {
        this.async = async;
        return this;
    }

    public TaskNode build() {
        if (node == null) {
            node = new TaskNode.DefaultTask();
        }
        node.setStatus(TaskStatus.INIT);
        node.setThreadMode(threadMode);
        // The latch is sized from the dependencies not EXECUTED at this moment. Because the list
        // itself is stored, adding dependencies after build changes the list but not that count.
        node.setDependencies(dependencies);
        // The same list object serves as predecessors, so when the node executes it also signals
        // each of its dependencies.
        node.setPredecessors(dependencies);
        node.setSuccessors(successors);
        node.setAsync(async);
        node.setBlocking(needWait);
        node.setCallback(callback);
        node.setName(descriptor.getName());
        node.setDescription(descriptor.getSimpleName());
        // A null priority from the descriptor leaves the node's existing priority unchanged.
        node.setPriority(descriptor.getPriority());

        return node;
    }
}
