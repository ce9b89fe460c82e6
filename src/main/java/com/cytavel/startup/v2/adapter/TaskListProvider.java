/*
 * Supplies a batch of delegating tasks for a graph to register through addProvider.
 */
package com.cytavel.startup.v2.adapter;

import java.util.List;

public interface TaskListProvider {
    List<DelegatingTask> getTasks();
}
