/*
 * Common contract of the task executors: start, a timed await on blocking tasks, shutdown, the
 * latch and per-task results.
 */
package com.cytavel.startup.v2.task.executor;

import com.cytavel.startup.v2.task.impl.TaskNode;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public interface TaskExecutor {
    void start();

    boolean await();

    void shutdown();

    CountDownLatch getLatch();

    Map<TaskNode, TaskResult> getResults();
}
