/*
 * Represents one task in a dependency graph. It holds links to the nodes it depends on and the
 * nodes that follow, plus a latch counting its unfinished dependencies. The builder sets the
 * dependencies, which sizes the latch. execute runs the callback, marks the node EXECUTED and
 * signals successors, deferred successors and predecessors. Each signal lowers both the latch and
 * an atomic pending counter; isReady reads that counter, while await blocks on the latch until it
 * reaches zero.
 */
package com.cytavel.startup.v2.task.impl;

import com.cytavel.startup.v2.task.TaskStatus;
import com.cytavel.startup.v2.task.ThreadMode;
import com.cytavel.startup.v2.task.inter.Executable;
import com.cytavel.startup.v2.task.inter.Priority;
import com.cytavel.startup.v2.task.inter.TaskAction;
import com.cytavel.startup.v2.task.inter.Waitable;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TaskNode implements Executable, Waitable {

    private String name;
    private String description;
    private boolean async;
    private List<TaskNode> dependencies;
    private List<TaskNode> successors;
    private List<TaskNode> predecessors;
    /** Low-priority successors taken off the successor list; they are still signalled on execute. */
    private List<TaskNode> deferredSuccessors;
    private boolean blocking;
    /**
     * volatile, so a status written during execute on one thread is visible when another thread
     * counts pending dependencies.
     */
    private volatile TaskStatus status;
    private ThreadMode threadMode;
    private TaskAction callback;
    private TaskLatch latch;
    private Priority priority = Priority.Default;

    /**
     * Mirrors the latch count without blocking, and isReady tests it for zero. It is lowered on
     * every signal, even when no latch exists yet.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<TaskNode> getDependencies() {
        return dependencies;
    }

    public List<TaskNode> getSuccessors() {
        return successors;
    }

    public List<TaskNode> getPredecessors() {
        return predecessors;
    }

    public void setPredecessors(List<TaskNode> predecessors) {
        this.predecessors = predecessors;
    }

    public TaskStatus getStatus() {
        return status;
    }

    public ThreadMode getThreadMode() {
        return threadMode;
    }

    public TaskAction getCallback() {
        return callback;
    }

    /**
     * The latch and pendingCount both count only the dependencies not yet EXECUTED.
     * With 3 dependencies and 1 done, both start at 2. This must run
     * before await, which reads latch without a null check.
     */
    public void setDependencies(List<TaskNode> dependencies) {
        int pending = countPending(dependencies);
        this.latch = new TaskLatch(pending);
        this.pendingCount.set(pending);
        this.dependencies = dependencies;
    }

    public void setSuccessors(List<TaskNode> successors) {
        this.successors = successors;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    public void setThreadMode(ThreadMode threadMode) {
        this.threadMode = threadMode;
    }

    public void setCallback(TaskAction callback) {
        this.callback = callback;
    }

    public void setDeferredSuccessors(List<TaskNode> deferredSuccessors) {
        this.deferredSuccessors = deferredSuccessors;
    }

    /** Whether TaskManager.await waits for this node. */
    public boolean isBlocking() {
        return blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    // ── Priority helpers ────────────────────────────────────────────────

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        // A null priority is ignored, so the node keeps its current one, which is Default for a
        // new node.
        if (priority != null) {
            this.priority = priority;
        }
    }

    /**
     * A priority other than Default was given to the node, so the executor keeps it.
     */
    public boolean isPriorityFixed() {
        return this.priority != Priority.Default;
    }

    public boolean isHighPriority() {
        return this.priority == Priority.High;
    }

    public void elevatePriority() {
        this.priority = Priority.High;
    }

    public void resetPriority() {
        this.priority = Priority.Default;
    }

    // ── Execution ───────────────────────────────────────────────────────

    @Override
    public void execute() {
        // The status is EXECUTING only while onStart runs on the calling thread. If onStart
        // throws, the status stays EXECUTING and no node below is signalled.
        this.status = TaskStatus.EXECUTING;
        if (callback != null) {
            callback.onStart();
        }
        this.status = TaskStatus.EXECUTED;
        // Signals go out only after EXECUTED is set, so a node wired up later counts this one as
        // done in countPending rather than waiting for it.
        if (successors != null && !successors.isEmpty()) {
            for (TaskNode node : successors) {
                node.signal();
            }
        }
        if (deferredSuccessors != null) {
            for (TaskNode node : deferredSuccessors) {
                node.signal();
            }
        }
        // TaskNodeBuilder sets predecessors to the same list as dependencies, so each dependency
        // also receives one signal here.
        if (predecessors != null && !predecessors.isEmpty()) {
            for (TaskNode node : predecessors) {
                node.signal();
            }
        }
    }

    /**
     * True once as many signals have arrived as there were unexecuted dependencies. For example, 2
     * pending and 2 signals gives 0.
     */
    public boolean isReady() {
        return pendingCount.get() == 0;
    }

    /**
     * The list must not be null. An empty list gives 0, so the latch is open at once. Example:
     * statuses INIT, EXECUTED and EXECUTING give 2.
     */
    int countPending(List<TaskNode> dependencies) {
        int i = 0;
        for (TaskNode node : dependencies) {
            if (node.getStatus() == TaskStatus.EXECUTED) {
                continue;
            }
            i++;
        }
        return i;
    }

    @Override
    public void signal() {
        // Without a latch, only the counter is lowered.
        if (latch != null) {
            latch.signal();
        }
        pendingCount.decrementAndGet();
    }

    @Override
    public void await() {
        // Returns at once when every dependency was already EXECUTED at the time setDependencies
        // ran.
        latch.await();
    }

    /**
     * Concrete node with no extra behaviour; build creates one when no node was supplied.
     */
    public static class DefaultTask extends TaskNode {
    }
}
