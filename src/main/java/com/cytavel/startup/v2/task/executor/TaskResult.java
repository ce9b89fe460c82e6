/*
 * Mutable record of one executed task: its name, the thread that ran it, the milliseconds it took,
 * and its start offset in milliseconds from the executor's start.
 */
package com.cytavel.startup.v2.task.executor;

public class TaskResult {
    public String taskName;
    public String threadName;
    public long costTime;
    public long startOffset;

    public TaskResult(String taskName, String threadName, long costTime, long startOffset) {
        this.taskName = taskName;
        this.threadName = threadName;
        this.costTime = costTime;
        this.startOffset = startOffset;
    }

}
