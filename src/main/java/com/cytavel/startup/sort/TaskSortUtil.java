/*
 * sortTasks turns each task's declared dependencies into edges of a TopologicalSorter sized to the
 * task list, then maps the sorted indices back to tasks.
 */
package com.cytavel.startup.sort;

import com.cytavel.startup.dispatch.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders start-up tasks so that each comes after the tasks it depends on; a dependency that is not in the
 * list is ignored.
 */
public final class TaskSortUtil {
    private TaskSortUtil() {
    }

    public static List<Task> sortTasks(List<Task> tasks, List<Class<? extends Task>> taskClasses) {
        TopologicalSorter sorter = new TopologicalSorter(tasks.size());
        for (int i = 0; i < tasks.size(); i++) {
            List<Class<? extends Task>> dependencies = tasks.get(i).getDependencies();
            if (dependencies == null) {
                continue;
            }
            for (Class<? extends Task> dependency : dependencies) {
                // The index is taken from taskClasses but used as a task index, so taskClasses
                // must hold each task's class at that task's position.
                int index = taskClasses.indexOf(dependency);
                if (index >= 0) {
                    sorter.addEdge(index, i);
                }
            }
        }
        List<Task> sorted = new ArrayList<>(tasks.size());
        for (int index : sorter.sort()) {
            sorted.add(tasks.get(index));
        }
        return sorted;
    }
}
