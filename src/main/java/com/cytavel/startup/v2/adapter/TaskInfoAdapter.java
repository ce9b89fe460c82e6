/*
 * Presents a Task as TaskInfo. Delegating tasks report their own name as both the full and the
 * simple name, while other tasks report their class's full or simple name. Dependencies join a
 * delegating task's name list with the class names of its class dependencies. Priority comes from
 * PrioritizedTask, otherwise it is Default.
 */
package com.cytavel.startup.v2.adapter;

import com.cytavel.startup.dispatch.Task;
import com.cytavel.startup.v2.task.inter.Priority;
import com.cytavel.startup.v2.task.inter.PrioritizedTask;
import com.cytavel.startup.v2.task.inter.TaskInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskInfoAdapter implements TaskInfo {
    Task task;

    TaskInfoAdapter(Task task) {
        this.task = task;
    }

    @Override
    public String getName() {
        if (task instanceof DelegatingTask) {
            return ((DelegatingTask) task).getTaskName();
        }
        return task.getClass().getName();
    }

    @Override
    public String getSimpleName() {
        if (task instanceof DelegatingTask) {
            return ((DelegatingTask) task).getTaskName();
        }
        return task.getClass().getSimpleName();
    }

    @Override
    public List<String> getDependencies() {
        // Names come first, then class names. For example, a DelegatingTask with names [A] that
        // wraps class W with no dependencies gives [A, W's full name], since
        // includesSelfDependency defaults to true.
        List<String> dependencies = new ArrayList<>();
        if (task instanceof DelegatingTask) {
            List<String> names = ((DelegatingTask) task).getDependencyNames();
            if (names != null) {
                dependencies.addAll(names);
            }
        }
        List<Class<? extends Task>> classes = task.getDependencies();
        if (classes != null) {
            for (Class cls : classes) {
                // Full class names match what getName returns for tasks that are not delegating,
                // which lets DependencyGraph look them up by name.
                dependencies.add(cls.getName());
            }
        }
        return dependencies;
    }

    @Override
    public Priority getPriority() {
        if (task instanceof PrioritizedTask) {
            return ((PrioritizedTask) task).getPriority();
        }
        return Priority.Default;
    }
}
