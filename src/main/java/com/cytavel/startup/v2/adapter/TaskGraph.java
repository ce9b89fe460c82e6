/*
 * Contract for a graph that takes tasks or task providers, makes one node builder per task and
 * exposes the built nodes. addProvider is declared to return the DependencyGraph implementation.
 */
package com.cytavel.startup.v2.adapter;

import com.cytavel.startup.v2.task.impl.TaskNode;
import com.cytavel.startup.v2.task.impl.TaskNodeBuilder;

import java.util.List;

public interface TaskGraph<T> {

    TaskGraph add(T task);

    DependencyGraph addProvider(TaskListProvider taskDataProvider);

    List<TaskNode> getTaskInfos();

    TaskNodeBuilder createNode(T task);
}
